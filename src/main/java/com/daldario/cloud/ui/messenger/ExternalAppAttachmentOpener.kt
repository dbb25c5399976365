package com.daldario.cloud.ui.messenger

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/**
 * A default implementation of the [AttachmentOpener] interface, responsible for opening attachments
 * using external applications.
 *
 * @param context The context used to start the external activity.
 */
@Deprecated("Will be removed in a future release")
internal class ExternalAppAttachmentOpener(
    private val context: Context
) : AttachmentOpener {

    private val TAG = "AttachmentOpener"

    /**
     * Attempts to open the specified file with an appropriate external application.
     *
     * This function creates an `Intent` with the `ACTION_VIEW` action and the file's URI and MIME type.
     * It then tries to launch an activity capable of handling this intent. If that fails, a chooser
     * dialog is launched instead.
     *
     * @param uri The content URI of the file to open.
     * @param mimeType The MIME type of the file. This helps the system find a suitable application.
     * @return The [Intent] used to start the activity, or `null` if no suitable activity was found.
     */
    override fun openFile(uri: Uri, mimeType: String?): Intent? {
        // Lets the handling app read the content URI without holding a permission of its own, so a
        // viewer can open a content URI that belongs to this app.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mimeType)

            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        try {
            context.startActivity(intent)

            return intent
        } catch (e: ActivityNotFoundException) {
            try {
                // Falls back to a system chooser wrapping the same intent. The chooser, not the
                // original intent, is what gets returned.
                val intent = Intent.createChooser(intent, null)

                context.startActivity(intent)

                return intent
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, "No Activity found to open file")

                // null tells the caller that neither the direct launch nor the chooser found a
                // handler.
                return null
            }
        }
    }
}
