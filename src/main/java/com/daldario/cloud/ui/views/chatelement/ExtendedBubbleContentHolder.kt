/*
 * Overrides BubbleContentHolder's text preparation to shorten long text. It keeps a per-holder
 * expanded flag that a tap on read more sets and clear resets.
 */
package com.daldario.cloud.ui.views.chatelement

import android.text.SpannableStringBuilder
import com.daldario.cloud.ui.structure.elements.ContentChatElement

/**
 * Binds incoming bubbles: a text longer than the controller's read-more threshold is cut there,
 * and the bubble's "read more" control shows the whole text.
 */
@Deprecated("Will be removed in a future release")
open class ExtendedBubbleContentHolder(contentView: BubbleContentAdapter? = null) : BubbleContentHolder(contentView) {

    /**
     * Once set, every later update of this holder shows the whole text until clear runs.
     */
    private var expanded = false

    override fun prepareTextContent(data: ContentChatElement): SpannableStringBuilder {
        val content = super.prepareTextContent(data)
        val readmore = contentView as? ExtendedBubbleContentAdapter
        // With no controller the threshold is 0, which means the text is not cut.
        val threshold = elementController?.getReadmoreThreshold(content.length) ?: 0
        // The text stays whole when the view has no read-more control, when it is already
        // expanded, or when the threshold is 0 or reaches the length. For example, a threshold of
        // 200 on a 150-character text returns it whole.
        if (readmore == null || expanded || threshold <= 0 || threshold >= content.length) {
            readmore?.setReadmore(null)
            return content
        }
        // A tap binds the same data again with expanded set, so this method then returns the whole
        // text and hides the control.
        readmore.setReadmore {
            expanded = true
            update(data)
        }
        // For example, a threshold of 3 on "Hello" gives "Hel…".
        return SpannableStringBuilder(content, 0, threshold).append("…")
    }

    override fun clear() {
        expanded = false
        super.clear()
    }
}
