/*
 * Builds composable samples that pass a string mixing inline markup, a markdown link, a bare URL
 * and fenced code blocks to MarkdownAnnotatedEllipsizedText. Inside each lambda, a UrlFormatter
 * and a MarkdownFormatter with removeDelimiters false are created and handed over as a list, with
 * the markdown formatter first. The two lambdas differ only in whether wrapWholeWords and a
 * six-line cap are passed. Link clicks go to a remembered handler that logs the clicked URL at
 * info level.
 */
@file:Suppress("ktlint:standard:property-naming")

package com.daldario.cloud.ui.viewholder.carousel

import android.util.Log
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.daldario.cloud.ui.views.formatter.UrlFormatter
import com.daldario.cloud.ui.views.formatter.markdown.MarkdownFormatter
import com.daldario.cloud.ui.views.formatter.markdown.MarkdownFormatterOptions

/**
 * Only the click handler is wrapped in remember, so it keeps one instance across recompositions at
 * the same call site, while both formatters are built anew each time the lambda recomposes.
 */
internal object MarkdownAnnotatedEllipsizedTextSamples {

    // Start of internal lambdas

    val sixLines: @Composable (() -> Unit) = {
        val linkFormatter = UrlFormatter()
        val markdownFormatter = MarkdownFormatter(
            MarkdownFormatterOptions(
                removeDelimiters = false
            )
        )
        val linkHandler: (String) -> Unit = remember { { url ->
            Log.i("MarkdownAnnotatedUnEllipsizedText", url)
        } }
        MarkdownAnnotatedEllipsizedText(
            text = "This is a _*bold* italic_ ~strikethrough~ " +
                "==highlighted== `code()` and a [*Link*](url)." +
                " https://demo.example " +
                "```fun *method*() {\n    code()\n}```Simple text```anotherCodeBlock()```",
            style = MaterialTheme.typography.bodyMedium,
            wrapWholeWords = true,
            maxLines = 6,
            onLinkClick = linkHandler,
            formatters = listOf(markdownFormatter, linkFormatter)
        )
    }

    /**
     * Omits wrapWholeWords and maxLines, so both take the defaults declared by
     * MarkdownAnnotatedEllipsizedText; the text, formatters and log tag match sixLines.
     */
    val defaultLines: @Composable (() -> Unit) = {
        val linkFormatter = UrlFormatter()
        val markdownFormatter = MarkdownFormatter(
            MarkdownFormatterOptions(
                removeDelimiters = false
            )
        )
        val linkHandler: (String) -> Unit = remember { { url ->
            Log.i("MarkdownAnnotatedUnEllipsizedText", url)
        } }
        MarkdownAnnotatedEllipsizedText(
            text = "This is a _*bold* italic_ ~strikethrough~ " +
                "==highlighted== `code()` and a [*Link*](url)." +
                " https://demo.example " +
                "```fun *method*() {\n    code()\n}```Simple text```anotherCodeBlock()```",
            style = MaterialTheme.typography.bodyMedium,
            onLinkClick = linkHandler,
            formatters = listOf(markdownFormatter, linkFormatter)
        )
    }

    // End of internal lambdas
}
