/*
 * Opens the system photo picker, narrowed by the requested image and video MIME types, and passes
 * the picked item's Uri to fireAttachFileEvent. A dismissed picker yields null and attaches
 * nothing.
 */
package com.daldario.cloud.ui.services

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.daldario.cloud.core.utils.EventListener

/**
 * Media picker implementation that fires an attach event for the picked image or video
 */
@Deprecated("Will be removed in a future release")
internal class MediaPickerService(
    fragment: Fragment,
    eventListenerProvider: (() -> EventListener)
) : AbstractAttachService(fragment, eventListenerProvider), MediaPicker {

    private var mediaPicker: ActivityResultLauncher<PickVisualMediaRequest> = fragment
        .registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            uri?.let {
                fireAttachFileEvent(it)
            }
        }

    override fun pickMedia(imageTypes: Array<String>, videoTypes: Array<String>) {
        // Beyond one type, only the count of types matters. One type is filtered exactly, several
        // fall back to all images or all videos, types of both kinds allow any image or video, and
        // none returns without launching.
        val mediaType = when {
            imageTypes.isNotEmpty() && videoTypes.isNotEmpty() -> ActivityResultContracts.PickVisualMedia.ImageAndVideo
            imageTypes.isNotEmpty() -> {
                when (imageTypes.size) {
                    // For example, arrayOf("image/png") shows only PNG files, while
                    // arrayOf("image/png", "image/gif") widens to every image type rather than
                    // just those two.
                    1 -> ActivityResultContracts.PickVisualMedia.SingleMimeType(imageTypes[0])
                    else -> ActivityResultContracts.PickVisualMedia.ImageOnly
                }
            }

            videoTypes.isNotEmpty() -> {
                when (videoTypes.size) {
                    1 -> ActivityResultContracts.PickVisualMedia.SingleMimeType(videoTypes[0])
                    else -> ActivityResultContracts.PickVisualMedia.VideoOnly
                }
            }

            else -> return
        }
        mediaPicker.launch(
            PickVisualMediaRequest(mediaType)
        )
    }
}
