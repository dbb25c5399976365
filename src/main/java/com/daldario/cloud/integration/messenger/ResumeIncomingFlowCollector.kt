/*
 * Adapts MessengerChat to FlowCollector: each emitted message goes to consumeIncomingMessage, and
 * two collectors are equal when they wrap the same chat.
 */
package com.daldario.cloud.integration.messenger

import com.daldario.cloud.messenger.transport.core.Message
import kotlinx.coroutines.flow.FlowCollector

internal class ResumeIncomingFlowCollector(private val chat: MessengerChat) : FlowCollector<Message> {

    override suspend fun emit(value: Message) {
        // Forwards each incoming message to the chat.
        chat.consumeIncomingMessage(value)
    }

    override fun equals(other: Any?): Boolean =
        other is ResumeIncomingFlowCollector && other.chat == chat

    override fun hashCode(): Int = chat.hashCode()
}
