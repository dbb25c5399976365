package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile

/**
 * An agent statement with files.
 */
class IncomingAttachmentStatement(
    text: String,
    timestamp: Long,
    scope: StatementScope,
    override val attachments: List<DownloadableFile>
) : IncomingStatement(text, timestamp, scope), AttachmentStatement
