// Stand-in for the transport library's message model (the maker's library is not available).
package com.daldario.cloud.messenger.transport.core

import com.daldario.cloud.messenger.transport.core.events.Event
import java.util.UUID

data class Message(
    val id: String = UUID.randomUUID().toString(),
    val direction: Direction = Direction.Inbound,
    val state: State = State.Idle,
    val messageType: Type = Type.Text,
    /** The wire type: "Text", "Structured" or "Event". */
    val type: String = "Text",
    val text: String? = null,
    val timeStamp: Long? = null,
    val attachments: Map<String, Attachment> = emptyMap(),
    val events: List<Event> = emptyList(),
    val quickReplies: List<ButtonResponse> = emptyList(),
    val cards: List<Card> = emptyList(),
) {
    sealed class State {
        object Idle : State()
        object Sending : State()
        object Sent : State()
        data class Error(val code: ErrorCode, val message: String?) : State()

        override fun toString(): String = this::class.simpleName ?: "State"
    }

    /** Inbound: from the user to the service. Outbound: from the agent to the user. */
    enum class Direction { Inbound, Outbound }

    enum class Type { Text, QuickReply, Cards, Unknown }

    data class Card(
        val title: String,
        val description: String,
        val imageUrl: String?,
        val actions: List<ButtonResponse> = emptyList(),
    )
}

data class ButtonResponse(val text: String, val payload: String, val type: String)

data class Attachment(
    val id: String,
    val fileName: String? = null,
    val fileSizeInBytes: Int? = null,
    val state: State = State.Presigning,
) {
    sealed class State {
        object Presigning : State()
        object Uploading : State()
        data class Uploaded(val downloadUrl: String) : State()
        data class Sent(val downloadUrl: String) : State()
        data class Refreshed(val downloadUrl: String) : State()
        object Detached : State()
        data class Error(val errorCode: ErrorCode, val errorMessage: String) : State()
    }
}

/** Attachment rules of the deployment; an empty type list allows every type. */
data class FileAttachmentProfile(
    val enabled: Boolean = false,
    val allowedFileTypes: List<String> = emptyList(),
    val maxFileSizeKB: Long = 0,
)

interface CustomAttributesStore {
    /** Adds the attributes to those the next message carries. */
    fun add(customAttributes: Map<String, String>): Boolean
}

data class StateChange(val oldState: MessagingClient.State, val newState: MessagingClient.State)

sealed class MessageEvent {
    data class MessageInserted(val message: Message) : MessageEvent()
    data class MessageUpdated(val message: Message) : MessageEvent()
    data class AttachmentUpdated(val attachment: Attachment) : MessageEvent()
    data class HistoryFetched(val messages: List<Message>, val startOfConversation: Boolean) : MessageEvent()
    data class QuickReplyReceived(val message: Message) : MessageEvent()
    data class CardMessageReceived(val message: Message) : MessageEvent()
}
