/*
 * Maps an account to a chat handler. A MessengerAccount gets a MessengerChatUIHandler built on a
 * MessengerEngine from engineFactory, and every other account type yields null.
 */
package com.daldario.cloud.ui.structure.handlers

import android.content.Context
import com.daldario.cloud.integration.core.AccountInfo
import com.daldario.cloud.integration.core.history.ChatDataProducer
import com.daldario.cloud.integration.messenger.MessengerAccount
import com.daldario.cloud.integration.messenger.MessengerEngine
import com.daldario.cloud.integration.utils.ChatEngineFactory
import com.daldario.cloud.ui.messenger.MessengerChatUIHandler

class SDKHandlerFactory : HandlerFactory {

    /**
     * Public and mutable, so callers can swap how engines are created.
     */
    var engineFactory: ChatEngineFactory = ChatEngineFactory.Default()

    override fun getHandler(context: Context, account: AccountInfo): ChatHandler? {
        return when (account) {
            is MessengerAccount -> {
                val engine =
                    engineFactory.create(context, MessengerEngine::class.java)
                // If the engine does not produce chat data itself, a default ChatDataProducer is
                // passed instead, so the handler always receives one.
                val engineDataProducer = engine as? ChatDataProducer
                MessengerChatUIHandler(
                    context,
                    engine,
                    engineDataProducer ?: ChatDataProducer.Default()
                )
            }
            else -> null
        }
    }
}
