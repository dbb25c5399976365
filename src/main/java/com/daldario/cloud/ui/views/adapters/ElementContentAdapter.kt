/*
 * Contract for the text part of a message: its text, its time and a text background.
 */
package com.daldario.cloud.ui.views.adapters

import android.graphics.drawable.Drawable
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import com.daldario.cloud.ui.structure.configuration.TimestampStyle

/**
 * The text part of a message: its text and time with their styling.
 */
@Deprecated("Will be removed in a future release")
interface ElementContentAdapter {
    var text: CharSequence
    var time: Long
    var textBackground: Drawable?
    var adaptSelectableText: Boolean

    /**
     * Resets only the text; the time, the background and the styling keep their values.
     */
    fun clear() {
        text = ""
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int)
    fun setTextAlignment(textAlignment: Int)
    fun setLinkTextColor(color: Int)
    /**
     * Does nothing unless an implementation overrides it.
     */
    fun setDefaultStyle(styleConfig: StyleConfig, timestampStyle: TimestampStyle) {}
}
