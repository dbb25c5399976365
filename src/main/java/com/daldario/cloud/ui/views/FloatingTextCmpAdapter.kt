/*
 * Adapter contract for floating text in which every method defaults to a no-op. The drawable
 * shortcut wraps its drawable and padding, which defaults to 5 through getDp, into a
 * DrawableConfig and forwards it, so implementers only need to override the config overload.
 * Defaults relies on all of these defaults.
 */
package com.daldario.cloud.ui.views

import android.graphics.drawable.Drawable
import com.daldario.cloud.core.utils.getDp
import com.daldario.cloud.ui.structure.configuration.StyleConfig

@Deprecated("Will be removed in a future release")
interface FloatingTextCmpAdapter<DATA> : PortableCmpAdapter<DATA> {
    fun setTextStyle(styleConfig: StyleConfig) {}

    fun setDrawable(drawableConfig: DrawableConfig) {}

    fun setDrawable(drawable: Drawable?, compoundDrawablePadding: Int = 5.getDp()) {
        setDrawable(DrawableConfig(drawable).apply {
            this.compoundDrawablesPadding = compoundDrawablePadding
        })
    }

    fun locateOnTop() {}

    class Defaults<DATA> : FloatingTextCmpAdapter<DATA>
}
