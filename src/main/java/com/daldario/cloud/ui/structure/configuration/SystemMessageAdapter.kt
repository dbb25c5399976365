/*
 * The contract a system-message view meets; row holders fill it through setText and reset it
 * through clear.
 */
package com.daldario.cloud.ui.structure.configuration

import android.graphics.drawable.Drawable
import android.text.Spanned
import android.view.View
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.ui.views.chatelement.AttachmentAdapter

/**
 * The view of a system message: its text (links handed to onLinkPress), style and background.
 */
interface SystemMessageAdapter {
    /**
     * The Android view placed in the list row.
     */
    val view: View
    /**
     * Nullable, so a view can exist before it is given a config.
     */
    var uiConfig: SystemMessageConfig?
    var uiBackground: Drawable?

    /** Whether the message text may be selected. */
    val adaptSelectableText: Boolean
        get() = false

    fun setTextStyle(styleConfig: StyleConfig)
    /**
     * onLinkPress is nullable, so a message can be set without link handling.
     */
    fun setText(text: Spanned, onLinkPress: ((String) -> Unit)?)
    fun hideText()
    /**
     * Returns the shown attachment's adapter for further setup.
     */
    fun showAttachmentView(attachment: DownloadableFile): AttachmentAdapter
    /**
     * The row holder's clear calls this before the row is reused.
     */
    fun clear()
}
