/*
 * Converts transport messages into chat statements and maps carousel cards and buttons between the
 * transport and UI models. toStatement checks events first, then direction, then message type and
 * whether there are attachments, and every statement gets AsyncScope. Each conversion gives cards
 * fresh random ids, while button responses and card actions convert back and forth field by field.
 */
package com.daldario.cloud.integration.utils

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.QuickReplyOption
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.model.SystemStatement
import com.daldario.cloud.integration.core.CarouselStatement
import com.daldario.cloud.integration.core.ConversationAutostartEventStatement
import com.daldario.cloud.integration.core.ConversationDisconnectEventStatement
import com.daldario.cloud.integration.core.IncomingAttachmentStatement
import com.daldario.cloud.integration.core.IncomingStatement
import com.daldario.cloud.integration.core.OutgoingAttachmentStatement
import com.daldario.cloud.integration.core.OutgoingStatement
import com.daldario.cloud.integration.core.QuickReplyIncomingStatement
import com.daldario.cloud.integration.messenger.attachment.DownloadStatus
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.integration.messenger.carousel.Card
import com.daldario.cloud.integration.messenger.carousel.CardAction
import com.daldario.cloud.messenger.transport.core.Attachment
import com.daldario.cloud.messenger.transport.core.ButtonResponse
import com.daldario.cloud.messenger.transport.core.Message
import com.daldario.cloud.messenger.transport.core.events.Event

import java.util.UUID

/**
 * Autostart and disconnect events win over any text or attachments; for example, an inbound
 * message carrying ConversationAutostart becomes a ConversationAutostartEventStatement, not an
 * OutgoingStatement.
 */
fun Message.toStatement(): ChatStatement {
    // Inbound messages come from the user and become outgoing statements, while outbound ones come
    // from the agent and become incoming statements; the string only picks a branch below.
    val participantType = when (direction) {
        Message.Direction.Inbound -> "user"
        Message.Direction.Outbound -> "agent"
        else -> "system"
    }

    // A missing timestamp becomes 0 instead of failing.
    val timestamp = this.timeStamp ?: 0L

    val statement = when {
        events.contains(Event.ConversationAutostart) -> ConversationAutostartEventStatement(
            timestamp, StatementScope.AsyncScope
        )
        events.contains(Event.ConversationDisconnect) -> ConversationDisconnectEventStatement(
            timestamp, StatementScope.AsyncScope
        )
        else -> {
            val text = this.text.orEmpty()
            // Each attachment becomes a file that has not been downloaded; the download URL is set
            // only when the attachment is in the Sent state, otherwise it is null.
            val downloadableFiles = this.attachments.values.map {
                DownloadableFile(
                    it.id,
                    it.fileName,
                    DownloadStatus.NONE,
                    (it.state as? Attachment.State.Sent)?.downloadUrl,
                    it.fileSizeInBytes?.toLong()
                )
            }
            when (participantType) {
                "agent" -> {
                    // Agent statements are returned without a statement id
                    return when (this.messageType) {
                        Message.Type.QuickReply -> QuickReplyIncomingStatement(
                            text,
                            timestamp,
                            StatementScope.AsyncScope,
                            this.quickReplies.map { QuickReplyOption(it.text, it.payload, it.type) }
                        )
                        Message.Type.Cards -> CarouselStatement(
                            text,
                            timestamp,
                            this.id,
                            this.cards.map { it.toUiEntity() }
                        )

                        else -> {
                            // Any attachment turns the agent message into an attachment statement;
                            // without attachments it becomes a plain incoming statement.
                            if (downloadableFiles.isEmpty()) {
                                IncomingStatement(
                                    text, timestamp, StatementScope.AsyncScope
                                )
                            } else {

                                IncomingAttachmentStatement(
                                    text,
                                    timestamp,
                                    StatementScope.AsyncScope,
                                    downloadableFiles
                                )
                            }
                        }
                    }
                }
                "user" -> {
                    when (this.messageType) {
                        // A user's quick reply is shown as plain text: the first reply's text if
                        // there is one, else the message text; for example, replies ["Yes","No"]
                        // give "Yes".
                        Message.Type.QuickReply -> OutgoingStatement(
                            text = if (this.quickReplies.isNotEmpty()) this.quickReplies[0].text else text,
                            timestamp = timestamp,
                            scope = StatementScope.AsyncScope
                        )

                        else -> {
                            if (downloadableFiles.isEmpty()) {
                                OutgoingStatement(
                                    text, timestamp, StatementScope.AsyncScope
                                )
                            } else {
                                OutgoingAttachmentStatement(
                                    text,
                                    null,
                                    timestamp,
                                    StatementScope.AsyncScope,
                                    downloadableFiles
                                )
                            }
                        }
                    }
                }
                else -> {
                    // Any direction other than inbound or outbound becomes a system statement.
                    SystemStatement(
                        text, timestamp, StatementScope.AsyncScope
                    )
                }
            }
        }
    }

    // Only event, user and system statements reach this line, because the agent branch returns
    // early.
    statement.sId = this.id

    return statement
}

/**
 * Each call makes a new random card id, so converting the same card twice gives different ids.
 */
fun Message.Card.toUiEntity(): Card {
    return Card(
        UUID.randomUUID().toString(),
        this.title,
        this.description,
        this.imageUrl,
        actions = this.actions.map { it.toUiEntity() }
    )
}

fun ButtonResponse.toUiEntity() = CardAction(
    this.text,
    this.payload,
    this.type
)

/**
 * Reverses ButtonResponse.toUiEntity, passing the card action's action field as the payload.
 */
fun CardAction.toButtonResponse() =
    ButtonResponse(this.text, this.action, this.type)
