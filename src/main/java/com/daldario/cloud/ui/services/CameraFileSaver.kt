package com.daldario.cloud.ui.services

import android.net.Uri
import java.io.File

/**
 * A file saver specialized for handling camera captures.
 *
 * This interface provides functionality for creating a file with a specific name based on
 * the type of media being captured (image or video) and saving it to a designated location.
 */
@Deprecated("Will be removed in a future release")
internal interface CameraFileSaver {

    /**
     * The [File] object where the captured media is saved.
     */
    val capturedFile: File?

    /**
     * The [Uri] of the saved captured file.
     *
     * This [Uri] is used to grant temporary access to the file for other applications like
     * the camera app or an image editor.
     */
    val capturedUri: Uri?

    /**
     * Creates a new file to hold a captured media item.
     *
     * @param config The configuration object that specifies the naming conventions
     * and file properties for the new file.
     * @return The [Uri] of the newly created file.
     */
    fun createCapturedFile(config: CameraFileConfig): Uri?

    fun deleteCapturedFile()

    /**
     * Configuration data class for handling captured files from the camera.
     *
     * This class holds all the necessary information to create, name, and
     * store a file captured via the camera, such as a photo or video.
     *
     * @property timestampFormat The format string for the timestamp appended to the file name
     *  (e.g., "yyyyMMdd_HHmmss"). Please check the [SimpleDateFormat] documentation for
     *  available format specifiers.
     * @property nameFormat The format string for the base name of the file, with the placeholder
     *  `%s` for the timestamp (e.g., "IMG_%s").
     * @property fileExtension The extension to be appended to the file name (e.g., "jpg", "mp4").
     * @property mimeType The MIME type of the file being saved (e.g., "image/jpeg", "video/mp4").
     *  This is crucial for the receiving application to correctly handle the file.
     * @property outputDir The name of the subdirectory where the file will be stored.
     */
    data class CameraFileConfig(
        val timestampFormat: String,
        val nameFormat: String,
        val fileExtension: String,
        val mimeType: String,
        val outputDir: String
    )
}
