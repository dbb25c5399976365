/*
 * Only holds a nested factory interface; a factory may return null, and then no preview card is
 * provided.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import com.daldario.cloud.ui.views.attachment.FilePreviewCardViewProvider

/**
 * Makes the card that previews the file being attached.
 */
class FilePreviewCardUIProvider {
    interface FilePreviewCardUIProviderFactory {
        fun create(context: Context): FilePreviewCardViewProvider?
    }
}
