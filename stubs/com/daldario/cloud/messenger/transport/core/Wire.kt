// Part of the transport stand-in (the maker's library is not available): the JSON frames that the
// client and the local messaging server exchange, one frame a line on the session stream.
package com.daldario.cloud.messenger.transport.core

internal data class WireAttachment(val id: String = "", val fileName: String? = null, val size: Int? = null, val url: String? = null)

internal data class WireCard(
    val title: String = "",
    val description: String = "",
    val imageUrl: String? = null,
    val actions: List<ButtonResponse> = emptyList(),
)

internal data class WireMessage(
    val id: String = "",
    val direction: String = "Inbound",
    /** Text, QuickReply, Cards or Event. */
    val type: String = "Text",
    val text: String? = null,
    val timestamp: Long = 0,
    val quickReplies: List<ButtonResponse>? = null,
    val cards: List<WireCard>? = null,
    val attachments: List<WireAttachment>? = null,
    val events: List<String>? = null,
)

internal data class WireFrame(
    val kind: String = "",
    val token: String? = null,
    val newSession: Boolean = false,
    val readOnly: Boolean = false,
    val profile: FileAttachmentProfile? = null,
    val message: WireMessage? = null,
    val messages: List<WireMessage>? = null,
    val startOfConversation: Boolean = false,
    val before: Int? = null,
    val id: String? = null,
    val code: Int = 0,
    val text: String? = null,
    val url: String? = null,
    val durationMs: Long = 0,
    val customAttributes: Map<String, String>? = null,
    val attachmentIds: List<String>? = null,
)
