@file:Suppress("ktlint:standard:property-naming")

package com.daldario.cloud.ui.viewholder.carousel

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Each val is set once when the object initializes, so every caller gets the same lambda instance,
 * and no state is kept between invocations.
 */
internal object EllipsizedTextSamples {
    // Start of internal lambdas

    val bodyLargeWholeWords: @Composable (() -> Unit) = {
        EllipsizedText(
            text = "This is a very very long string that is definitely more than forty characters long. We want to see the first forty characters (or so) and then an ellipsis, allowing the text to wrap to as many lines as needed for those forty characters plus the ellipsis.",
            style = MaterialTheme.typography.bodyLarge,
            wrapWholeWords = true
        )
    }

    /**
     * The only sample that passes wrapWholeWords false; like bodyLargeWholeWords, it leaves
     * maxLines to whatever default EllipsizedText declares.
     */
    val bodyMediumNoWrap: @Composable (() -> Unit) = {
        EllipsizedText(
            text = "This is a very very long string that is definitely more than forty characters long. We want to see the first forty characters (or so) and then an ellipsis, allowing the text to wrap to as many lines as needed for those forty characters plus the ellipsis.",
            style = MaterialTheme.typography.bodyMedium,
            wrapWholeWords = false
        )
    }

    /**
     * A one-line limit with whole-word wrapping; it differs from the next sample only in style and
     * in a limit of 2 instead of 1.
     */
    val bodyMediumOneLine: @Composable (() -> Unit) = {
        EllipsizedText(
            text = "This is a very very long string that is definitely more than forty characters long. We want to see the first forty characters (or so) and then an ellipsis, allowing the text to wrap to as many lines as needed for those forty characters plus the ellipsis.",
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            wrapWholeWords = true
        )
    }

    /**
     * bodySmall style with a two-line limit.
     */
    val bodySmallTwoLines: @Composable (() -> Unit) = {
        EllipsizedText(
            text = "This is a very very long string that is definitely more than forty characters long. We want to see the first forty characters (or so) and then an ellipsis, allowing the text to wrap to as many lines as needed for those forty characters plus the ellipsis.",
            style = MaterialTheme.typography.bodySmall,
            maxLines = 2,
            wrapWholeWords = true
        )
    }

    // End of internal lambdas
}
