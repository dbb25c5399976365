/*
 * Background-color span that the view system draws directly and that gives Compose a SpanStyle
 * background from the same ARGB int.
 */
package com.daldario.cloud.ui.views.formatter.markdown.span

import android.text.style.BackgroundColorSpan

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle

internal class MarkdownBackgroundColorSpan(private val color: Int) : BackgroundColorSpan(color), MarkdownSpan {

    override fun toComposeAnnotation(): SpanStyle {
        return SpanStyle(background = Color(color))
    }
}
