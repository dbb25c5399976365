package com.daldario.cloud.ui.views.formatter.markdown

import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * Span-based formatting plan that wraps the provided [span] around its range.
 * Invalidates another range plan when the other plan's range starts inside this
 * plan's range and ends at or past its end.
 *
 * @param startIndex Start index of syntactic structure marker.
 * @param endIndex End index of syntactic structure marker.
 * @param span Span to wrap around range.
 * @param delimiterLength Length of syntactic delimiters surrounding content (e.g. 1 for
 *   '*' surrounding a single word for italic).
 */
internal open class SimpleFormatPlan(
    startIndex: Int,
    endIndex: Int,
    private val span: Any,
    delimiterLength: Int = 1,
) : RangeFormatPlan(startIndex, endIndex, delimiterLength) {

    /**
     * Example: with this plan at 2..10, another range plan at 5..12 is invalidated. One at 5..8
     * ends inside and is kept, and one at 0..12 starts before and is kept. Plans that are not
     * range plans are never invalidated.
     */
    override fun invalidateOther(other: FormatPlan): Boolean {
        if (other !is RangeFormatPlan) return false

        return other.startIndex >= startIndex
            && other.startIndex <= endIndex
            && other.endIndex >= endIndex
    }

    /**
     * SPAN_INCLUSIVE_INCLUSIVE means text inserted at either edge of spanRange also gets the span.
     */
    override fun setSpan(spannable: SpannableStringBuilder) {
        spannable.setSpan(span, spanRange.x, spanRange.y, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

    override fun toString() = "${this::class.simpleName}" +
        "($startIndex:$endIndex:${span::class.simpleName}" +
        "(${spanRange.x}:${spanRange.y}))"
}
