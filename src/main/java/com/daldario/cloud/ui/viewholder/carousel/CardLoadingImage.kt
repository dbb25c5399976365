/*
 * Renders a pulsing placeholder for a carousel card image that is still loading, plus two
 * previews. One infinite transition animates a background colour, and a transparent image is drawn
 * over it, so the visible colour comes only from the background and the caller's modifier sets the
 * size.
 */
package com.daldario.cloud.ui.viewholder.carousel

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.tooling.preview.Preview
import com.daldario.cloud.integration.messenger.attachment.DownloadStatus
import com.daldario.cloud.integration.messenger.carousel.Card
import com.daldario.cloud.ui.theme.MobileMessengerTheme

/**
 * Card loading image
 *
 * The composable used when a carousel card's image is loading.
 *
 * @param modifier
 * @param defaultColor
 * @param alternateColor
 */
@Composable
fun CardLoadingImage(
    modifier: Modifier = Modifier,
    defaultColor: Color,
    alternateColor: Color
) {
    val transition = rememberInfiniteTransition(label = "")
    // With RepeatMode.Reverse, each 1000 ms tween runs from the default to the alternate colour
    // and then back, so one full pulse lasts 2000 ms.
    val backgroundColor by transition.animateColor(defaultColor, alternateColor, infiniteRepeatable(tween(1000), RepeatMode.Reverse), "")
    Image(painter = ColorPainter(Color.Transparent), contentDescription = null, modifier = modifier.background(backgroundColor))
}

@Preview
@Composable
private fun LoadingImagePreview() {
    MobileMessengerTheme {
        CardLoadingImage(defaultColor = Color(0xFFFFCCFF), alternateColor = Color.White)
    }
}

@Preview
@Composable
private fun LoadingImageInCardPreview() {
    MobileMessengerTheme {
        // The card has DOWNLOADING status, an empty URL and a download callback that does nothing,
        // so nothing is fetched in the preview.
        CarouselCard(card = Card(id = "", title = "Loading", cardDescription = "Image loading", imageUrl = "", imageStatus = DownloadStatus.DOWNLOADING), styles = CarouselStyles.DEFAULTS, onButtonClick = {}, actionSlots = 0, downloadImage = { _, _ -> })
    }
}
