/*
 * Incoming chat element backed by an IncomingAttachmentStatement. Its element type is picked from
 * the kind of its first attachment, and its attachments are read straight from that statement.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.integration.core.IncomingAttachmentStatement
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.integration.messenger.attachment.FileType

class IncomingAttachmentElement @Deprecated("Will be removed in future release") constructor(
    chatStatement: ChatStatement
) : IncomingChatElement(
    eType = (chatStatement as IncomingAttachmentStatement).attachments.getFirstAttachmentFileType(),
    chatStatement = chatStatement
), AttachmentElementModel {

    override fun getAttachments(): List<DownloadableFile> {
        return (chatStatement as IncomingAttachmentStatement).attachments
    }

    companion object {
        @Deprecated("Will be removed in future release")
        fun List<DownloadableFile>.getFirstAttachmentFileType(): Int {
            // Only the first file decides: a PDF followed by an image yields
            // IncomingFileAttachmentElement, while an empty list falls through to IncomingElement.
            if (this.isNotEmpty()) {
                return when (first().fileType) {
                    FileType.IMAGE -> IncomingImageAttachmentElement
                    FileType.AUDIO -> IncomingFileAttachmentElement
                    FileType.VIDEO -> IncomingVideoAttachmentElement
                    FileType.DOCUMENT, FileType.PDF, FileType.OTHER, FileType.NONE -> IncomingFileAttachmentElement
                }
            }
            return IncomingElement
        }
    }

    @Deprecated("Will be removed in future release")
    override val elemType: Int
        get() = type
}
