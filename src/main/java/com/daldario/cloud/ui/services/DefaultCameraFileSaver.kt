/*
 * Creates a uniquely named file for a camera capture in the app's external files directory,
 * exposes it as a content Uri through FileProvider, and deletes it on request. capturedFile and
 * capturedUri describe one capture at a time: createCapturedFile replaces them and
 * deleteCapturedFile clears both, so callers read capturedUri between the two calls.
 */
package com.daldario.cloud.ui.services

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import com.daldario.cloud.ui.services.CameraFileSaver.CameraFileConfig
import com.daldario.cloud.ui.structure.providers.CustomFileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Objects

/**
 * Implementation of CameraFileSaver that handles captured image and video files.
 */
@Deprecated("Will be removed in a future release")
internal class DefaultCameraFileSaver(var context: Context) : CameraFileSaver {
    companion object {
        private const val LOG_TAG = "CapturedFileSaver"
        val CAMERA_IMAGE_CONFIG = CameraFileConfig(
            timestampFormat = "yyyyMMdd_HHmmss",
            nameFormat = "IMG_%S",
            fileExtension = ".jpg",
            mimeType = "image/jpeg",
            outputDir = Environment.DIRECTORY_PICTURES
        )
        val CAMERA_VIDEO_CONFIG = CameraFileConfig(
            timestampFormat = "yyyyMMdd_HHmmss",
            nameFormat = "VID_%S",
            fileExtension = ".mp4",
            mimeType = "video/mp4",
            outputDir = Environment.DIRECTORY_MOVIES
        )
    }

    override var capturedFile: File? = null
        private set

    override var capturedUri: Uri? = null
        private set

    override fun createCapturedFile(config: CameraFileConfig): Uri? {
        val timeStamp = SimpleDateFormat(config.timestampFormat).format(Date())
        // %S upper-cases its argument, which leaves a timestamp of digits and an underscore
        // unchanged, giving a name of IMG_ or VID_ followed by the timestamp.
        val name = String.format(config.nameFormat, timeStamp)
        val fileName = name + config.fileExtension
        val storageDir =
            context.getExternalFilesDir(config.outputDir)
        try {
            // createTempFile inserts a random number between the prefix and the suffix, so the
            // real file name differs from fileName, which appears only in the log message.
            capturedFile =
                File.createTempFile(name, config.fileExtension, storageDir)

            capturedFile?.let { capturedFile ->
                capturedUri = FileProvider.getUriForFile(
                    Objects.requireNonNull(context.applicationContext),
                    CustomFileProvider.getAuthority(context),
                    capturedFile
                )
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Error creating captured file $fileName in directory: $storageDir", e)
            // A failure in either step removes any file already created and clears both fields, so
            // the method returns null.
            deleteCapturedFile()
        }
        return capturedUri
    }

    override fun deleteCapturedFile() {
        try {
            capturedFile?.delete()
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Error deleting captured file $capturedFile", e)
        } finally {
            // Both fields are cleared in finally, so even a failed delete leaves no stale Uri for
            // the next result callback.
            capturedFile = null
            capturedUri = null
        }
    }
}
