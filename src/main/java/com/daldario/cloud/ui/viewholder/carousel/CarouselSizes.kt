/*
 * Bundles the spacing, corner radii, padding and proportion values for carousel cards and their
 * bottom sheet into one immutable value, with DEFAULTS as the baseline set.
 */
package com.daldario.cloud.ui.viewholder.carousel

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class CarouselSizes(
    val carouselItemSpacing: Dp,
    val cardImageAspectRatio: Float,
    val cardBorderCornerRadius:Dp,
    val cardButtonPadding:Dp,
    val cardButtonTextPadding:Dp,
    val cardContainerPadding:Dp,
    val cardButtonCornerRadius:Dp,
    val bottomSheetCornerRadius:Dp,
    val bottomSheetCloseButtonSize:Dp,
    val bottomSheetCloseButtonPadding:Dp,
    val cardWidthOfScreen: Float,

) {
    companion object {
        val DEFAULTS = CarouselSizes(
            carouselItemSpacing = 16.dp,
            cardImageAspectRatio = 16f / 9f,
            cardBorderCornerRadius =4.dp,
            cardButtonPadding = 4.dp,
            cardButtonTextPadding = 10.dp,
            cardContainerPadding = 12.dp,
            cardButtonCornerRadius = 4.dp,
            bottomSheetCornerRadius =10.dp,
            bottomSheetCloseButtonSize = 36.dp,
            bottomSheetCloseButtonPadding = 10.dp,
            cardWidthOfScreen = 0.75f,

        )
    }
}
