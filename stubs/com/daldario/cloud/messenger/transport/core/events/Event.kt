// Stand-in for the transport library's conversation events (the maker's library is not available).
package com.daldario.cloud.messenger.transport.core.events

import com.daldario.cloud.messenger.transport.core.ErrorCode

sealed class Event {
    data class AgentTyping(val durationInMilliseconds: Long) : Event()
    object ConversationDisconnect : Event()
    object ConversationAutostart : Event()
    data class ConnectionClosed(val reason: Reason) : Event() {
        enum class Reason { ConversationCleared, SessionLimitReached }
    }
    object Authorized : Event()
    object Logout : Event()
    data class Error(val errorCode: ErrorCode, val message: String?) : Event()

    override fun toString(): String = this::class.simpleName ?: "Event"
}
