/*
 * Local chat element for an outgoing attachment statement. Its view type is chosen once, at
 * construction, from the file type of the first attachment. getAttachments reads the list back
 * from the statement.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.ChatElementType
import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.integration.core.OutgoingAttachmentStatement
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.integration.messenger.attachment.FileType

/**
 * The statement must be an OutgoingAttachmentStatement. Otherwise the cast in the superclass
 * arguments throws ClassCastException before construction completes.
 */
@Deprecated(message = "Will be removed in a future release")
class OutgoingAttachmentElement(statement: ChatStatement) : LocalChatElement(
        ((statement as OutgoingAttachmentStatement).attachments
                .getFirstAttachmentFileType()),
        statement
), AttachmentElementModel {

    override val elemType: Int
        get() = type

    override fun getAttachments(): MutableList<DownloadableFile> {
        return (chatStatement as OutgoingAttachmentStatement).attachments
    }

    companion object {
        /**
         * Only the first file decides the type. For example, [IMAGE, PDF] gives
         * OutgoingImageAttachmentElement, while [PDF, IMAGE] gives OutgoingFileAttachmentElement.
         */
        @ChatElementType
        fun List<DownloadableFile>.getFirstAttachmentFileType(): Int {
            return let {
                if (it.isNotEmpty()) {
                    when(it.first().fileType) {
                        FileType.IMAGE -> OutgoingImageAttachmentElement
                        FileType.VIDEO -> OutgoingVideoAttachmentElement
                        // Audio, PDF, document, other and none all share the file attachment type.
                        // Only image and video get their own.
                        FileType.AUDIO -> OutgoingFileAttachmentElement
                        FileType.PDF -> OutgoingFileAttachmentElement
                        FileType.OTHER -> OutgoingFileAttachmentElement
                        FileType.DOCUMENT, FileType.NONE -> OutgoingFileAttachmentElement
                    }
                } else {
                    // An empty list falls back to the plain outgoing element type.
                    OutgoingElement
                }
            }
        }
    }
}
