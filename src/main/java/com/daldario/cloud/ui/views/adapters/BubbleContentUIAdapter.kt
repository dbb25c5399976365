/*
 * The styling contract that a message bubble exposes. ExtendedBubbleContentUIAdapter adds a
 * separate text background on top of it.
 */
package com.daldario.cloud.ui.views.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.StyleRes
import com.daldario.cloud.ui.structure.configuration.StyleConfig

/**
 * The styling a message bubble offers to its providers: backgrounds, text style, avatar, paddings,
 * margins, alignment and the status bar (status icon and time).
 */
@Deprecated("Will be removed in a future release")
interface BubbleContentUIAdapter : BasicUIAdapter {
    val uiContext: Context
    /**
     * Nullable, so a bubble may show no avatar.
     */
    var avatar: Drawable?
    var progressBarColor: Int?
    var textStyle: StyleConfig?
    var adaptSelectableText: Boolean

    /** Ids given to the text and time views, so accessibility services and tests find them. */
    fun setAccessibilityIds(textId: Int, timeId: Int)
    fun setBubblePadding(left: Int, top: Int, right: Int, bottom: Int)
    fun setMargins(left: Int, top: Int, right: Int, bottom: Int)
    fun setTextPadding(left: Int, top: Int, right: Int, bottom: Int)
    fun setComponentAlignment(gravity: Int)
    /**
     * Takes a style resource id, not a colour or a drawable.
     */
    fun setStatusIconConfig(@StyleRes style: Int)
    fun setStatusbarComponentsAlignment(gravity: Int)
    fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int)
    /**
     * There are two switches: this one for the status view, the next one for the whole status bar.
     */
    fun enableStatusView(enable: Boolean)
    fun enableStatusbar(enable: Boolean)
    /**
     * Takes a colour int for the links in the bubble's text.
     */
    fun setLinkTextColor(color: Int)
}
