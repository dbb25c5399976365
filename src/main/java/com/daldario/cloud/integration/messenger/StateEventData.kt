/*
 * A sealed family of data passed with chat state changes; Started exposes its three flags through
 * getter functions and prints them, e.g. Started[new: true, autostart: false, resumed: false].
 */
package com.daldario.cloud.integration.messenger

/**
 * Data that a chat state carries to listeners.
 */
sealed class StateEventData {
    /**
     * How the chat started: a new session, one the service started by itself, or one resumed
     * after the agent closed it.
     */
    class Started(isNewSession: Boolean, conversationAutostart: Boolean, isResumed: Boolean) : StateEventData() {
        private val newSession = isNewSession
        private val autoStartSession = conversationAutostart
        private val resumed = isResumed

        fun isNewSession() = newSession
        fun isAutoStartSession() = autoStartSession
        fun isResumed() = resumed

        override fun toString() = "Started[new: $newSession, autostart: $autoStartSession, resumed: $resumed]"
    }
}
