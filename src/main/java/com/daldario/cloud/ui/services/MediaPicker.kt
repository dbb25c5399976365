/*
 * Declares picking of an image or a video, filtered separately by image and video MIME types.
 */
package com.daldario.cloud.ui.services

/**
 * Lets the user pick an image or a video of the given MIME types.
 */
internal interface MediaPicker {
    fun pickMedia(imageTypes: Array<String>, videoTypes: Array<String>)
}
