/*
 * Maps each kind of chat statement to its element class through an ordered type check, then copies
 * the object's markdown flag onto the new element.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.DividedSystemStatement
import com.daldario.cloud.core.model.RemovableSystemStatement
import com.daldario.cloud.core.model.SystemStatement
import com.daldario.cloud.integration.core.CarouselStatement
import com.daldario.cloud.integration.core.IncomingAttachmentStatement
import com.daldario.cloud.integration.core.IncomingStatement
import com.daldario.cloud.integration.core.OutgoingAttachmentStatement
import com.daldario.cloud.integration.core.QuickReplyIncomingStatement

@Deprecated("Will be removed in future release")
internal object ChatElementFactory {
    /**
     * Copied onto each element at creation, so changing it affects only elements created
     * afterwards.
     */
    internal var markdownEnabled: Boolean = false

    /**
     * The first matching branch wins, so a statement that passes several checks gets the earliest
     * one; anything unmatched becomes a LocalChatElement. Quick-reply elements receive a new
     * mutable list copied from the statement's replies.
     */
    @JvmStatic
    fun create(statement: ChatStatement): ContentChatElement =
        when (statement) {
            // order is important
            is RemovableSystemStatement -> RemovableSystemElement(statement)
            is DividedSystemStatement -> DividedSystemChatElement(chatStatement = statement)
            is SystemStatement -> SystemChatElement(statement = statement)
            is QuickReplyIncomingStatement -> QuickReplyChatElement(statement, statement.quickReplies.toMutableList())
            is IncomingAttachmentStatement -> IncomingAttachmentElement(statement)
            is CarouselStatement -> CarouselChatElement(statement)
            is IncomingStatement -> IncomingChatElement(chatStatement = statement)
            is OutgoingAttachmentStatement -> OutgoingAttachmentElement(statement)
            else -> LocalChatElement(chatStatement = statement)
        }.apply {
            // Qualified by the object name because inside apply the bare name would resolve to the
            // element's own markdownEnabled and assign it to itself.
            markdownEnabled = ChatElementFactory.markdownEnabled
        }
}
