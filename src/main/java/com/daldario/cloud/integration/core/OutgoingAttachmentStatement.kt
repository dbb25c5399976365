/*
 * Builds a user statement that also carries files, and keeps its own mutable copy of the file
 * list.
 */
package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.SystemUtil
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile

/**
 * A user statement with the files sent along.
 */
class OutgoingAttachmentStatement @JvmOverloads constructor(
    text: String,
    inputSource: String? = null,
    timestamp: Long = SystemUtil.generateTimestamp(),
    scope: StatementScope = StatementScope.UnknownScope,
    attachments: List<DownloadableFile> = emptyList()
) : OutgoingStatement(text, timestamp, scope), AttachmentStatement {

    /**
     * Copied, so files can be added after creation without changing the caller's list.
     */
    override val attachments: MutableList<DownloadableFile> = attachments.toMutableList()

    init {
        // Set in init because the superclass constructor used here takes no input source.
        this.inputSource = inputSource
    }
}
