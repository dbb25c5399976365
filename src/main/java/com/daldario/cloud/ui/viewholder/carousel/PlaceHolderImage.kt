/*
 * Draws a solid-colour box in a card's image slot.
 */
package com.daldario.cloud.ui.viewholder.carousel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * The plain box a card shows where its image has not arrived (or has none).
 */
@Composable
fun PlaceHolderImage(modifier: Modifier = Modifier, backgroundColor: Color) {
    // The box has no content, so its size comes only from the modifier or the parent's
    // constraints.
    Box(modifier = modifier.background(backgroundColor)) {}
}
