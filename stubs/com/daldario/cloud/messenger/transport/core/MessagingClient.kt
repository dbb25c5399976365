// Stand-in for the transport library's messaging client contract (the maker's library is not
// available). MessagingClientImpl implements it against the service at the configured domain.
package com.daldario.cloud.messenger.transport.core

import com.daldario.cloud.messenger.transport.core.events.Event

interface MessagingClient {
    var currentState: State
    var stateChangedListener: ((StateChange) -> Unit)?
    var eventListener: ((Event) -> Unit)?
    var messageListener: ((MessageEvent) -> Unit)?
    var fileAttachmentProfile: FileAttachmentProfile?
    val wasAuthenticated: Boolean
    val pendingMessage: Message
    val conversation: List<Message>
    val customAttributesStore: CustomAttributesStore

    fun connect()
    fun connectAuthenticatedSession()
    fun stepUpToAuthenticatedSession()
    fun sendHealthCheck()
    suspend fun fetchNextPage()
    fun sendMessage(text: String, customAttributes: Map<String, String> = emptyMap())
    fun attach(byteArray: ByteArray, fileName: String, uploadProgress: ((Float) -> Unit)? = null): String
    fun detach(attachmentId: String)
    fun refreshAttachmentUrl(attachmentId: String)
    fun invalidateConversationCache()
    fun startNewChat()
    fun disconnect()
    fun indicateTyping()
    fun sendQuickReply(buttonResponse: ButtonResponse)
    fun sendCardReply(postbackResponse: ButtonResponse)
    fun shouldAuthorize(callback: (Boolean) -> Unit)
    fun authorize(authCode: String, redirectUri: String, codeVerifier: String?)
    fun clearConversation()
    fun logoutFromAuthenticatedSession()

    sealed class State {
        object Idle : State()
        object Connecting : State()
        object Connected : State()
        object Reconnecting : State()
        object ReadOnly : State()
        data class Configured(val connected: Boolean, val newSession: Boolean) : State()
        data class Closing(val code: Int, val reason: String) : State()
        data class Closed(val code: Int, val reason: String) : State()
        data class Error(val code: ErrorCode, val message: String?) : State()

        override fun toString(): String = this::class.simpleName ?: "State"
    }
}
