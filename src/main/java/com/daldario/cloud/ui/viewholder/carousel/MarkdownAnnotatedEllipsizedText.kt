/*
 * Renders formatted text as a column of Text parts, one for each segment that the markdown split
 * helper returns, with the same overflow rules as EllipsizedText.
 */
package com.daldario.cloud.ui.viewholder.carousel

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import com.daldario.cloud.ui.views.formatter.TextFormatter
import com.daldario.cloud.ui.views.formatter.UrlFormatter
import com.daldario.cloud.ui.views.formatter.markdown.buildSplitMarkdownAnnotatedString

/**
 * [text] formatted by [formatters] (markdown, links; code blocks as their own paragraphs), cut to
 * [maxLines] with an ellipsis when [isEllipsized]. A tapped link goes to [onLinkClick].
 */
@Composable
fun MarkdownAnnotatedEllipsizedText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
    isEllipsized: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    onLinkClick: (String) -> Unit = {},
    formatters: List<TextFormatter> = listOf(UrlFormatter()),
    wrapWholeWords: Boolean = true,
) {
    // The result is not remembered, so it is rebuilt on every recomposition. The link handler goes
    // to the helper, not to Text.
    val parts = buildSplitMarkdownAnnotatedString(formatters, text, onLinkClick)
    // The modifier goes on the column, so size and padding apply to all the parts together.
    Column(modifier = modifier) {
        // maxLines applies to each part, not to the total: three parts with maxLines 6 can show up
        // to 18 lines.
        parts.forEach { part ->
            Text(
                text = part,
                overflow = if (isEllipsized) TextOverflow.Ellipsis else TextOverflow.Clip,
                softWrap = wrapWholeWords,
                maxLines = if (isEllipsized) maxLines else Int.MAX_VALUE,
                style = style
            )
        }
    }
}
