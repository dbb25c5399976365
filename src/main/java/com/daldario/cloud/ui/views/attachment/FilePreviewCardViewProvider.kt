/*
 * Contract for the attachment preview card in the chat input.
 */
package com.daldario.cloud.ui.views.attachment

import com.daldario.cloud.integration.messenger.attachment.UploadableFile

/**
 * The card in the chat input that shows the file being attached and lets the user dismiss it.
 */
interface FilePreviewCardViewProvider {
    fun update(file: UploadableFile)
    /**
     * Registers the callback that runs when the user dismisses the card.
     */
    fun setOnDismissAction(action: () -> Unit)
}
