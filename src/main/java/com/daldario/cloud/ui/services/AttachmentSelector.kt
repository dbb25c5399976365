/*
 * Declares the single call that shows the user the attachment choices the settings allow.
 */
package com.daldario.cloud.ui.services

import com.daldario.cloud.integration.messenger.FileAttachmentSettings

/**
 * Offers the user the attachment types that [FileAttachmentSettings] enables.
 */
interface AttachmentSelector {
    fun handleAttachmentSelectionRequest(settings: FileAttachmentSettings)
}
