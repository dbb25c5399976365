/*
 * Extends the default bubble with a read-more TextView placed in the bubble after the attachment
 * and the text. The control stays hidden until setReadmore gets a callback. The text background
 * and the control's style, alignment, margin and background are set straight on the child views.
 */
package com.daldario.cloud.ui.views.chatelement

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import com.daldario.cloud.ui.utils.setStyleConfig
import com.daldario.cloud.ui.views.adapters.ReadmoreAdapter

/**
 * The incoming bubble with a text background and a "read more" control under the text.
 */
@Deprecated("Will be removed in a future release")
open class ExtendedBubbleContentView(context: Context) : BubbleContentView(context), ExtendedBubbleContentAdapter, ReadmoreAdapter {

    private val readmoreView = TextView(context).apply {
        setText(R.string.readmore)
        visibility = GONE
    }

    init {
        id = R.id.chat_element_extended_bubble_view
        bubble.addView(readmoreView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override var textBackground: Drawable?
        get() = textView.background
        set(value) { textView.background = value }

    override fun setReadmore(onReadmore: (() -> Unit)?) {
        readmoreView.visibility = if (onReadmore == null) GONE else VISIBLE
        // A null callback also clears the click listener, so a hidden control keeps no reference
        // to an earlier element's callback.
        readmoreView.setOnClickListener(onReadmore?.let { { _ -> it() } })
    }

    override fun setReadmoreStyle(styleConfig: StyleConfig) = readmoreView.setStyleConfig(styleConfig)

    /**
     * Changes the control's LayoutParams in place; it was added to a LinearLayout, so its params
     * are LinearLayout params.
     */
    override fun alignReadmore(gravity: Int) {
        (readmoreView.layoutParams as? LayoutParams)?.gravity = gravity
    }

    override fun setReadmoreMargin(left: Int, top: Int, right: Int, bottom: Int) {
        (readmoreView.layoutParams as? LayoutParams)?.setMargins(left, top, right, bottom)
    }

    override fun setReadmoreBackground(background: Drawable?) {
        readmoreView.background = background
    }

    override fun clear() {
        super.clear()
        // Hides the control after the base reset, so a reused view starts without read more.
        setReadmore(null)
    }
}
