/*
 * Abstracts the source of chat history. A caller sets the two callbacks, then calls
 * produceChatData, and the answers arrive later through those callbacks.
 */
package com.daldario.cloud.integration.core.history

import com.daldario.cloud.core.model.ChatStatement

/**
 * Produces the chat's history on request. Results come back through onChatDataResponse, and
 * statements that arrive outside a request through onChatStatementAdded.
 */
interface ChatDataProducer {
    var onChatStatementAdded: ((ChatStatement) -> Unit)?
    var onChatDataResponse: ((ChatDataRequest) -> Unit)?

    /**
     * Returns false when the request is refused; its requestStatus then tells why.
     */
    fun produceChatData(chatDataRequest: ChatDataRequest): Boolean

    /**
     * Produces nothing and refuses every request.
     */
    class Default : ChatDataProducer {
        override var onChatStatementAdded: ((ChatStatement) -> Unit)? = null
        override var onChatDataResponse: ((ChatDataRequest) -> Unit)? = null
        /**
         * Leaves requestStatus at CanLoad, so the caller sees a refusal with no reason given.
         */
        override fun produceChatData(chatDataRequest: ChatDataRequest): Boolean = false
    }
}
