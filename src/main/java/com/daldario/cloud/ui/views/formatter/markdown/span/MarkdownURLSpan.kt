/*
 * URL span for Android text views that also turns itself into a Compose link annotation for the
 * same URL, styled in blue.
 */
package com.daldario.cloud.ui.views.formatter.markdown.span

import android.text.style.URLSpan

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles

internal class MarkdownURLSpan(url: String) : URLSpan(url), MarkdownSpan {

    override fun toComposeAnnotation(): LinkAnnotation = LinkAnnotation.Url(
        url = url,
        styles = TextLinkStyles(style = SpanStyle(color = Color.Blue))
    )
}
