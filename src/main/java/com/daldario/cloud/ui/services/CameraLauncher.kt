/*
 * Declares camera capture of a photo or a video, each limited to the given MIME types.
 */
package com.daldario.cloud.ui.services

/**
 * Takes a photo or a video with the camera.
 */
internal interface CameraLauncher {
    fun captureImage(imageTypes: Array<String>)

    fun captureVideo(videoTypes: Array<String>)
}
