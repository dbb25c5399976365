/*
 * Keeps the end-live-chat option in a private field that can be read as a property and written
 * only through its setter.
 */
package com.daldario.cloud.ui.structure.configuration

/**
 * Whether the chat bar shows, and whether it offers to end a live chat.
 */
class ChatbarCmpConfig(var enabled: Boolean) {
    /**
     * Off until setEndLiveChatSupport is called.
     */
    private var support = false
    val endLiveChatSupport: Boolean get() = support

    fun setEndLiveChatSupport(support: Boolean) {
        this.support = support
    }
}
