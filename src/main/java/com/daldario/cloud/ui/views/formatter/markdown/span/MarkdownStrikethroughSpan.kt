/*
 * Draws struck-through text as a platform span in views, and gives the matching LineThrough
 * SpanStyle when the text is carried over to Compose.
 */
package com.daldario.cloud.ui.views.formatter.markdown.span

import android.text.style.StrikethroughSpan
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration

/**
 * Struck-through markdown text.
 */
internal class MarkdownStrikethroughSpan : StrikethroughSpan(), MarkdownSpan {

    override fun toComposeAnnotation(): SpanStyle = SpanStyle(textDecoration = TextDecoration.LineThrough)
}
