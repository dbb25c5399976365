/*
 * Wraps a Material Text so that one flag switches between a line-limited, ellipsized layout and an
 * unlimited, clipped one.
 */
package com.daldario.cloud.ui.viewholder.carousel

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

/**
 * Text cut to [maxLines] with an ellipsis when [isEllipsized]; otherwise shown whole.
 * [wrapWholeWords] breaks lines between words only.
 */
@Composable
fun EllipsizedText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
    isEllipsized: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign? = null,
    wrapWholeWords: Boolean = true,
) {
    // With isEllipsized false, the maxLines argument is ignored, so maxLines = 2 still shows every
    // line. With wrapWholeWords false, softWrap is off, and Compose lays each line out as if the
    // width were unlimited.
    Text(
        text = text,
        modifier = modifier,
        textAlign = textAlign,
        overflow = if (isEllipsized) TextOverflow.Ellipsis else TextOverflow.Clip,
        softWrap = wrapWholeWords,
        maxLines = if (isEllipsized) maxLines else Int.MAX_VALUE,
        style = style
    )
}
