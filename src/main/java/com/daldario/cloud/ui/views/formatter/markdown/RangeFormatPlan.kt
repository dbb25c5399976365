/*
 * Base for plans whose content lies between an opening and a closing delimiter, each
 * delimiterLength characters long. It rejects empty ranges, detects escapes, lists delimiter
 * indices for deletion, and shifts the span bounds as deletions happen.
 */
package com.daldario.cloud.ui.views.formatter.markdown

import android.graphics.Point
import android.text.SpannableStringBuilder

internal abstract class RangeFormatPlan(
    startIndex: Int,
    endIndex: Int,
    val delimiterLength: Int = 1
) : FormatPlan(startIndex) {
    var endIndex: Int = endIndex

    /**
     * x is the inclusive start and y the exclusive end of the content, so "==ab==" (range 0..5,
     * length 2) gives (2,4).
     */
    val spanRange = Point(startIndex + delimiterLength, endIndex + 1 - delimiterLength)

    abstract fun setSpan(spannable: SpannableStringBuilder)

    override fun invalidateSelf(text: CharSequence): Boolean {
        return super.invalidateSelf(text) ||
                // the range holds only its delimiters, with no content between them
                startIndex + delimiterLength * 2 - 1 == endIndex
    }

    override fun isEscapeAffects(escapeIndex: Int): Boolean {
        // True when the escape sits directly before the opening delimiter or directly before the
        // closing delimiter.
        return escapeIndex + 1 == startIndex || escapeIndex + delimiterLength == endIndex
    }

    override fun isCharacterForRemove(index: Int, textLength: Int): Boolean {
        return IntRange(startIndex, startIndex + delimiterLength - 1)
            .union(IntRange(endIndex - delimiterLength + 1, endIndex))
            .contains(index)
    }

    open fun decreaseBorderAbove(index: Int) {
        if (spanRange.x > index) {
            spanRange.x--
        }
        if (spanRange.y > index) {
            spanRange.y--
        }
    }
}
