/*
 * Sets the monospace family both as a platform span and as a Compose SpanStyle. isBlock does not
 * change the styling here.
 */
package com.daldario.cloud.ui.views.formatter.markdown.span

import android.text.style.TypefaceSpan
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily

/**
 * Monospace code text, inline or in a block.
 */
internal class MarkdownTypefaceSpan(val isBlock: Boolean) : TypefaceSpan("monospace"), MarkdownSpan {

    override fun toComposeAnnotation(): SpanStyle = SpanStyle(fontFamily = FontFamily.Monospace)
}
