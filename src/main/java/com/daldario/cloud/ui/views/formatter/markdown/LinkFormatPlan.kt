/*
 * Plans a markdown link from four indices: link start, label end, URL start and link end. It
 * rejects itself when non-blank text sits between the label end and the URL start, or when the URL
 * holds an unescaped closing parenthesis. Otherwise it removes every character except the label
 * and covers the span range with a URL span that carries the unescaped URL.
 */
package com.daldario.cloud.ui.views.formatter.markdown

import android.text.SpannableStringBuilder
import android.text.Spanned
import com.daldario.cloud.ui.views.formatter.markdown.span.MarkdownURLSpan

internal class LinkFormatPlan(
    startIndex: Int,
    private val labelEndIndex: Int,
    private val urlStartIndex: Int,
    endIndex: Int,
    url: String
) : RangeFormatPlan(startIndex, endIndex) {

    private val url = removeEscapeCharactersFromUrl(url)

    init {
        spanRange.x -= 1
        spanRange.y += 1
    }

    override fun invalidateSelf(text: CharSequence): Boolean {
        return super.invalidateSelf(text) ||
                text.subSequence(labelEndIndex + 1, urlStartIndex).toString().trim().isNotEmpty() ||
                containsUnescapedClosingBraces(text.subSequence(urlStartIndex + 1, endIndex).toString())
    }

    /**
     * The piece before each ')' must end in a backslash. For example, a\)b)c splits into a\, b and
     * c; dropping the last piece leaves b, which has no backslash, so the result is true.
     */
    private fun containsUnescapedClosingBraces(url: String): Boolean {
        if (!url.contains(")"))
            return false

        val parts =
            url.split(")").subList(0, url.split(")").size - 1)

        return if (parts.isEmpty())
            false
        else
            parts.any { !it.endsWith("\\") }
    }

    override fun isEscapeAffects(escapeIndex: Int): Boolean {
        val escapePos = escapeIndex + 1
        return escapePos == startIndex || escapePos == labelEndIndex || escapePos == urlStartIndex
    }

    override fun invalidateOther(other: FormatPlan): Boolean {
        // Because && binds before ||, the link cancels an escape just before endIndex, and also
        // any range plan or link that has a boundary strictly between urlStartIndex and endIndex.
        return other is EscapeFormatPlan && other.startIndex + 1 == endIndex ||
                other is RangeFormatPlan && other.startIndex > urlStartIndex &&
                other.startIndex < endIndex || other is RangeFormatPlan &&
                other.endIndex > urlStartIndex && other.endIndex < endIndex || other is LinkFormatPlan &&
                other.labelEndIndex > urlStartIndex && other.labelEndIndex < endIndex || other is LinkFormatPlan &&
                other.urlStartIndex > urlStartIndex && other.urlStartIndex < endIndex
    }

    override fun isCharacterForRemove(index: Int, textLength: Int): Boolean {
        // For example, start 0, label end 5 and end 12 removes index 0 and indices 5 through 12,
        // leaving only the label.
        return (listOf(startIndex) union (labelEndIndex..endIndex).toSet()).contains(index)
    }

    override fun setSpan(spannable: SpannableStringBuilder) {
        spannable.setSpan(
            MarkdownURLSpan(url),
            spanRange.x,
            spanRange.y,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
    }

    /**
     * A trailing backslash survives as a single one, e.g. a\b\ becomes ab\.
     */
    private fun removeEscapeCharactersFromUrl(originalUrl: String): String =
        if (originalUrl.endsWith("\\"))
            originalUrl.replace("\\", "") + "\\"
        else
            originalUrl.replace("\\", "")

    override fun toString(): String {
        return "${LinkFormatPlan::class.simpleName}(" +
                "[$startIndex:$labelEndIndex]($urlStartIndex:$endIndex):$url:" +
                "[${spanRange.x}:${spanRange.y}])"
    }
}
