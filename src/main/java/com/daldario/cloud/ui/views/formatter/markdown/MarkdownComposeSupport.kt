/*
 * Converts formatted text into a list of Compose AnnotatedString pieces, cutting it so that each
 * code block span gets a piece of its own. The builder function runs the formatters, walks the
 * resulting MarkdownSpans and gathers spans until the next cut. createAnnotatedString then turns
 * each piece and its gathered spans into styles, clickable links or code styling.
 */
package com.daldario.cloud.ui.views.formatter.markdown

import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.PlatformSpanStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.font.FontFamily
import com.daldario.cloud.ui.views.formatter.TextFormatter
import com.daldario.cloud.ui.views.formatter.markdown.span.ComposeMarkdownCodeBlockSpan
import com.daldario.cloud.ui.views.formatter.markdown.span.MarkdownSpan

internal fun buildSplitMarkdownAnnotatedString(
    textFormatters: List<TextFormatter>,
    text: String,
    onLinkClicked: (String) -> Unit
): List<AnnotatedString> {
    val code = mutableListOf<AnnotatedString>()
    val spantextBuilder = SpannableStringBuilder(text)
    // Formatters run in list order on the same builder, so each one sees the spans and text
    // changes made by those before it.
    textFormatters.forEach { formatter -> formatter.applyFormat(spantextBuilder) }

    val currentSpans = mutableListOf<MarkdownSpan>()

    // index is where the next piece starts; codeEndIndex is the end of a code block whose piece is
    // still open, or -1 when none is open.
    var index = 0
    var codeEndIndex = -1

    for (span in spantextBuilder.getSpans(0, spantextBuilder.length, MarkdownSpan::class.java)) {
        val composeAnnotation = span.toComposeAnnotation()
        // Closing the pending code block part once a span starts after it
        if (codeEndIndex > -1 && spantextBuilder.getSpanStart(span) > codeEndIndex) {
            // This piece runs from the block start to its end and carries the block span plus any
            // spans gathered since; the next piece begins at the block end.
            code.add(
                createAnnotatedString(
                    spantextBuilder.subSequence(index, codeEndIndex).toString(),
                    currentSpans,
                    index,
                    spantextBuilder,
                    onLinkClicked
                )
            )
            currentSpans.clear()
            index = codeEndIndex
            codeEndIndex = -1
        }

        // A code block first closes the text before it as its own piece, then opens a new piece
        // seeded with the block span. For example, length 30 with a block at 10..20 yields 0..10
        // and 10..20, and the loop's end adds 20..30.
        if (composeAnnotation is ComposeMarkdownCodeBlockSpan) {
            code.add(
                createAnnotatedString(
                    spantextBuilder.subSequence(index, spantextBuilder.getSpanStart(span))
                        .toString(),
                    currentSpans,
                    index,
                    spantextBuilder,
                    onLinkClicked
                )
            )
            currentSpans.clear()
            currentSpans.add(span)
            index = spantextBuilder.getSpanStart(span)
            codeEndIndex = spantextBuilder.getSpanEnd(span)
        } else {
            // Other spans wait in currentSpans and go to whichever piece is cut next.
            currentSpans.add(span)
        }
    }

    if (codeEndIndex > -1) {
        code.add(
            createAnnotatedString(
                spantextBuilder.subSequence(index, codeEndIndex).toString(),
                currentSpans,
                index,
                spantextBuilder,
                onLinkClicked
            )
        )
        currentSpans.clear()
        index = codeEndIndex
    }

    // The rest of the text becomes the final piece; when index already reaches the end, no further
    // piece is added.
    if (index < spantextBuilder.length) {
        code.add(
            createAnnotatedString(
                spantextBuilder.subSequence(index, spantextBuilder.length).toString(),
                currentSpans,
                index,
                spantextBuilder,
                onLinkClicked
            )
        )
    }

    return code
}

private fun createAnnotatedString(
    text: String,
    spans: List<MarkdownSpan>,
    indexOffset: Int,
    spannedString: Spanned,
    onLinkClicked: (String) -> Unit,
    formatCodeBlock: Boolean = false
): AnnotatedString {
    val builder = AnnotatedString.Builder()
    builder.append(text)
    for (span in spans) {
        val composeAnnotation = span.toComposeAnnotation()
        // Span offsets are absolute in the full text, so subtracting the piece start makes them
        // local; a span at 12..15 in a piece starting at 10 becomes 2..5.
        val start = spannedString.getSpanStart(span) - indexOffset
        val end = spannedString.getSpanEnd(span) - indexOffset

        when (composeAnnotation) {
            is SpanStyle -> {
                builder.addStyle(composeAnnotation, start, end)
            }

            is LinkAnnotation.Url -> {
                // The link is rebuilt with a blue text style and a handler that passes the clicked
                // URL to onLinkClicked.
                val clickLink = LinkAnnotation.Url(composeAnnotation.url, TextLinkStyles(SpanStyle(color = Color.Blue))) {
                    val url = (it as LinkAnnotation.Url).url
                    onLinkClicked(url)
                }
                builder.addLink(clickLink, start, end)
            }

            is ComposeMarkdownCodeBlockSpan -> {
                // With formatCodeBlock set, the block range gets a paragraph style; otherwise it
                // is drawn in a monospace font.
                if (formatCodeBlock) {
                    builder.addStyle(ParagraphStyle(), start, end)
                } else {
                    builder.addStyle(
                        style = SpanStyle(fontFamily = FontFamily.Monospace, platformStyle = PlatformSpanStyle()),
                        start = start,
                        end = end
                    )
                }
            }
        }
    }
    return builder.toAnnotatedString()
}
