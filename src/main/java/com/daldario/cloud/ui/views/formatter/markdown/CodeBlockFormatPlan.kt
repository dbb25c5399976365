/*
 * Plans a code block whose delimiters are three characters long. In paragraph-alignment mode it
 * picks which delimiter characters to remove, overwrites two characters on each side of the block
 * with line breaks and adds a block span. A typeface span is added in either mode.
 */
package com.daldario.cloud.ui.views.formatter.markdown

import android.text.SpannableStringBuilder
import android.text.Spanned
import com.daldario.cloud.ui.views.formatter.markdown.span.MarkdownCodeBlockSpan
import com.daldario.cloud.ui.views.formatter.markdown.span.MarkdownTypefaceSpan

internal class CodeBlockFormatPlan(
    startIndex: Int,
    endIndex: Int,
    private val codeBlockParagraphAlignment: Boolean
) : CodeFormatPlan(startIndex, endIndex, Unit, 3) {

    override fun isCharacterForRemove(index: Int, textLength: Int): Boolean {
        return if (codeBlockParagraphAlignment) {
            // At the text start all three opening delimiter indices are removed, e.g. {0, 1, 2};
            // elsewhere only startIndex is removed.
            val startDelimitersIndices = if (startIndex == 0)
                IntRange(0, delimiterLength - 1).toSet()
            else
                setOf(startIndex)
            // A block closing at the end of the text, e.g. length 10 and endIndex 9, loses indices
            // 7, 8 and 9; otherwise only endIndex is removed.
            val endDelimitersIndices = if (endIndex + 1 >= textLength && endIndex - delimiterLength + 1 <= textLength)
                IntRange(endIndex - delimiterLength + 1, endIndex).toSet()
            else
                setOf(endIndex)

            (startDelimitersIndices union endDelimitersIndices).contains(index)
        } else {
            super.isCharacterForRemove(index, textLength)
        }
    }

    override fun setSpan(spannable: SpannableStringBuilder) {
        if (codeBlockParagraphAlignment) {
            // Replacing the two characters before and after code block with new lines
            if (spanRange.x != 0)
                // Two characters are replaced by two, so spanRange stays valid for the spans set
                // afterwards.
                spannable.replace(spanRange.x - 2, spanRange.x, "\n\n")
            if (spanRange.y + 2 < spannable.length)
                spannable.replace(spanRange.y, spanRange.y + 2, "\n\n")

            setSpan(spannable, MarkdownCodeBlockSpan())
        }
        setSpan(spannable, MarkdownTypefaceSpan(true))
    }

    private fun setSpan(spannable: SpannableStringBuilder, span: Any) {
        spannable.setSpan(span, spanRange.x, spanRange.y, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
}
