/*
 * Contract for opening an attachment URI; the MIME type may be null.
 */
package com.daldario.cloud.ui.messenger

import android.content.Intent
import android.net.Uri

/**
 * Opens an attachment; returns the [Intent] started, or null when nothing could open it.
 */
interface AttachmentOpener {
    fun openFile(uri: Uri, mimeType: String?): Intent?
}
