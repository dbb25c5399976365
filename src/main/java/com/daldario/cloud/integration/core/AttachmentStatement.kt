/*
 * Lets incoming and outgoing statements expose their files through one type.
 */
package com.daldario.cloud.integration.core

import com.daldario.cloud.integration.messenger.attachment.DownloadableFile

/**
 * A statement that carries files.
 */
interface AttachmentStatement {
    val attachments: List<DownloadableFile>
}
