/*
 * Shared fixtures for the carousel previews.
 */
package com.daldario.cloud.ui.viewholder.carousel

import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Sample texts, a card size and a no-op image download for the carousel previews.
 */
internal object PreviewHelper {
    /**
     * Both texts end with a space, so repeats can be concatenated.
     */
    const val LOREM_SHORT = "Lorem ipsum dolor sit amet. "
    const val LOREM_MEDIUM = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore. "

    val cardModifier: Modifier = Modifier.width(240.dp)

    /**
     * Ignores both arguments, so the previews never fetch images.
     */
    val downloadImage: (String, String) -> Unit = { _, _ -> }

    /**
     * Returns its argument unchanged.
     */
    fun testString(text: String): String = text
}
