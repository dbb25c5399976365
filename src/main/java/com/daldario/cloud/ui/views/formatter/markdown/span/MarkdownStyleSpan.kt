/*
 * Keeps the platform StyleSpan for views and maps its style bits to a Compose SpanStyle.
 */
package com.daldario.cloud.ui.views.formatter.markdown.span

import android.graphics.Typeface
import android.text.style.StyleSpan
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * Bold or italic markdown text.
 */
internal class MarkdownStyleSpan(style: Int) : StyleSpan(style), MarkdownSpan {

    /**
     * Each bit is tested on its own. BOLD_ITALIC gives weight W700 and italic, and NORMAL leaves
     * both null, so the surrounding style applies.
     */
    override fun toComposeAnnotation(): SpanStyle = SpanStyle(
        fontWeight = if (style and Typeface.BOLD != 0) FontWeight.W700 else null,
        fontStyle = if (style and Typeface.ITALIC != 0) FontStyle.Italic else null,
    )
}
