/*
 * Wraps an AppCompatTextView in a FrameLayout so it can serve as element content through
 * ElementContentAdapter. Text, link colour and alignment are forwarded to the inner view, while
 * textBackground sets the frame's own background. Construction centres the inner view
 * horizontally, applies the text appearance taken from the style attribute, adds the view and sets
 * adaptSelectableText to true. The text setter and clear work as a pair: setting text makes it
 * selectable according to adaptSelectableText, and clear turns off selection and the link movement
 * method again.
 */
package com.daldario.cloud.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.daldario.cloud.ui.views.adapters.ElementContentAdapter

@Deprecated("Will be removed in a future release")
class ContentTextView(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0) : FrameLayout(context, attrs, defStyleAttr),
    ElementContentAdapter {

    private val textView = AppCompatTextView(context)
    override var text: CharSequence
        get() = textView.text
        set(value) {
            // Selectability is applied before the text is set, so new text always follows the
            // current flag. The flag starts as false at its declaration, but init sets it to true,
            // so text is selectable by default after construction.
            textView.setTextIsSelectable(adaptSelectableText)
            textView.setText(value, TextView.BufferType.SPANNABLE)
        }

    // Content text has no time; assignments are ignored.
    override var time: Long
        get() = 0
        set(value) {}

    override fun clear() {
        super<ElementContentAdapter>.clear()
        textView.setTextIsSelectable(false)
        textView.movementMethod = null
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
    }

    override var textBackground: Drawable?
        get() = background
        set(value) { background = value }

    override fun setTextAlignment(textAlignment: Int) {
        textView.gravity = textAlignment
    }

    override fun setLinkTextColor(color: Int) {
        textView.setLinkTextColor(color)
    }
    override var adaptSelectableText: Boolean = false

    init {
        if (textView.layoutParams == null) {
            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            textView.layoutParams = layoutParams
        }
        TextViewCompat.setTextAppearance(textView, attrs?.styleAttribute ?: 0)
        addView(textView)
        adaptSelectableText = true
    }
}
