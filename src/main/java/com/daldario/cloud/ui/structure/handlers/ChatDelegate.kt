/*
 * The screen side that the deprecated handler calls into; components are addressed by string tags,
 * and canDelegate gates every call.
 */
package com.daldario.cloud.ui.structure.handlers

import androidx.fragment.app.DialogFragment
import com.daldario.cloud.core.utils.Notification

/**
 * The chat screen as the handler sees it: it shows, updates and removes components by tag,
 * dispatches notifications and opens the pickers and the camera.
 */
@Deprecated("Will be removed in future release")
interface ChatDelegate {
    /** While false, the handler makes no call on this delegate. */
    val canDelegate: Boolean get() = true

    /**
     * data defaults to null.
     */
    fun updateCmp(tag: String, data: Any? = null)
    /**
     * immediate defaults to false.
     */
    fun removeCmp(tag: String, immediate: Boolean = false)
    /**
     * Lets the handler check a tag before it updates or removes that component.
     */
    fun componentExist(tag: String): Boolean
    fun notify(notification: Notification)
    fun showDialog(dialog: DialogFragment)
    /**
     * These four calls mirror DocumentPicker, MediaPicker and CameraLauncher, but are made on the
     * delegate.
     */
    fun pickDocument(fileTypes: Array<String>)
    fun pickMedia(imageTypes: Array<String>, videoTypes: Array<String>)
    fun captureImageByCamera(fileTypes: Array<String>)
    fun captureVideoByCamera(fileTypes: Array<String>)
}
