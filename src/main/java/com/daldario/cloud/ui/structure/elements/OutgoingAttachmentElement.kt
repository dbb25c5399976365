package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.ChatElementType
import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.integration.core.OutgoingAttachmentStatement
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.integration.messenger.attachment.FileType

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
        @ChatElementType
        fun List<DownloadableFile>.getFirstAttachmentFileType(): Int {
            return let {
                if (it.isNotEmpty()) {
                    when(it.first().fileType) {
                        FileType.IMAGE -> 14
                        FileType.VIDEO -> 15
                        FileType.AUDIO -> 16
                        FileType.PDF -> 16
                        FileType.OTHER -> 16
                        FileType.DOCUMENT, FileType.NONE -> 16
                    }
                } else {
                    1
                }
            }
        }
    }
}
