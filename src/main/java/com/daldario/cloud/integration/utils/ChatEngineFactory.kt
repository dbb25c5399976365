/*
 * Produces chat engines by requested class; the default factory knows only MessengerChat.
 */
package com.daldario.cloud.integration.utils

import android.content.Context
import com.daldario.cloud.integration.core.ChatEngine
import com.daldario.cloud.integration.messenger.MessengerChat

/**
 * Creates chat engines by the type asked for.
 */
interface ChatEngineFactory {
    fun <T : ChatEngine<*, *>> create(context: Context, cls: Class<T>): T

    /**
     * Creates a MessengerChat for any type it implements.
     */
    class Default : ChatEngineFactory {
        @Suppress("DEPRECATION")
        override fun <T : ChatEngine<*, *>> create(context: Context, cls: Class<T>): T =
            if (cls.isAssignableFrom(MessengerChat::class.java)) {
                // The cast cannot fail after the check above.
                cls.cast(MessengerChat(context))!!
            } else {
                throw IllegalArgumentException("No chat engine of type ${cls.name}")
            }
    }
}
