/*
 * Styling hooks for the read-more control.
 */
package com.daldario.cloud.ui.views.adapters

import android.graphics.drawable.Drawable
import com.daldario.cloud.ui.structure.configuration.StyleConfig

/**
 * Styling of the "read more" control that expands a shortened long text.
 */
@Deprecated("Will be removed in a future release")
interface ReadmoreAdapter {
    fun setReadmoreStyle(styleConfig: StyleConfig)
    fun alignReadmore(gravity: Int)
    /**
     * Margins around the control, given as left, top, right and bottom.
     */
    fun setReadmoreMargin(left: Int, top: Int, right: Int, bottom: Int)
    /**
     * Nullable, so a null background may be passed.
     */
    fun setReadmoreBackground(background: Drawable?)
}
