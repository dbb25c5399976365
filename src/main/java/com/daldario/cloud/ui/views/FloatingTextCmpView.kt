/*
 * Base text view for the floating chat components. It fills the width, wraps its height, and maps
 * the component's styling calls onto TextView and FrameLayout.LayoutParams; subclasses supply only
 * update.
 */
package com.daldario.cloud.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.daldario.cloud.core.utils.getPx
import com.daldario.cloud.core.utils.visibility
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import com.daldario.cloud.ui.utils.placeDrawable
import com.daldario.cloud.ui.utils.setStyleConfig

/**
 * A one-line text component floating over the chat (queue, typing, uploads). Margins are in dp.
 */
@Deprecated("Will be removed in a future release")
abstract class FloatingTextCmpView<DATA>(context: Context) : TextView(context), FloatingTextCmpAdapter<DATA> {

    /**
     * Starts at -1, the value that PortableCmpAdapter's default getter returns.
     */
    override var positionInChat: Int = -1

    init {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override val view: View
        get() = this

    override fun setTextStyle(styleConfig: StyleConfig) = setStyleConfig(styleConfig)

    override fun setDrawable(drawableConfig: DrawableConfig) {
        // A null location falls back to 0. A null drawable or padding leaves the current one
        // untouched.
        drawableConfig.drawable?.let { placeDrawable(it, drawableConfig.drawableLocation ?: 0) }
        drawableConfig.compoundDrawablesPadding?.let { compoundDrawablePadding = it }
    }

    override fun locateOnTop() = layoutGravity(Gravity.TOP)

    override fun gravity(gravity: Int) {
        this.gravity = gravity
    }

    /**
     * Has an effect only while the layout params are FrameLayout ones, as init sets them; other
     * params are left unchanged.
     */
    override fun layoutGravity(gravity: Int) {
        (layoutParams as? FrameLayout.LayoutParams)?.gravity = gravity
    }

    /**
     * The super<TextView> qualifier picks the view's own behaviour over an interface default with
     * the same signature.
     */
    override fun setBackground(background: Drawable?) = super<TextView>.setBackground(background)

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) = super<TextView>.setPadding(left, top, right, bottom)

    /**
     * Values go through getPx, since margins arrive in dp.
     */
    override fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(left.getPx(), top.getPx(), right.getPx(), bottom.getPx())
    }

    override fun enable(enable: Boolean) = visibility(enable)

    override fun clear() {
        text = ""
    }
}
