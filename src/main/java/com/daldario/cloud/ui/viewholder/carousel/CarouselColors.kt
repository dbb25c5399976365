/*
 * Groups the colors for carousel cards and their bottom sheet into one immutable value, with
 * DEFAULTS as a ready-made set. Because it is a data class, a variant can be made with copy by
 * changing only the colors that differ.
 */
package com.daldario.cloud.ui.viewholder.carousel

import androidx.compose.ui.graphics.Color

data class CarouselColors(
    val cardBorderColor: Color,
    val cardTitleTextColor: Color,
    val cardDescriptionTextColor: Color,
    val cardButtonTextColor: Color,
    val cardButtonBackgroundColor: Color,
    val cardBottomSheetCloseIconInnerColor: Color,
    val cardImagePlaceholderBackgroundColor: Color,
    val cardImageLoadingDefaultColor: Color,
    val cardImageLoadingAlternateColor: Color,
) {


    companion object {

        /**
         * Most defaults are black with different alpha values, so they tint whatever lies beneath.
         * The title at 0.87 is stronger than the description at 0.6, and the loading default at
         * 0.15 is stronger than the alternate at 0.06.
         */
        val DEFAULTS = CarouselColors(
            cardBorderColor = Color.Black.copy(alpha = 0.12f),
            cardTitleTextColor = Color.Black.copy(alpha = 0.87f),
            cardDescriptionTextColor = Color.Black.copy(alpha = 0.6f),
            cardButtonBackgroundColor = Color(0xFF018786),
            cardButtonTextColor = Color.White,
            cardBottomSheetCloseIconInnerColor=Color(0x993C_3C43),
            cardImagePlaceholderBackgroundColor = Color(0x1421_2121),
            cardImageLoadingDefaultColor = Color.Black.copy(alpha = 0.15f),
            cardImageLoadingAlternateColor = Color.Black.copy(alpha = 0.06f),
        )

    }
}
