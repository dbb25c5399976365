/*
 * Chooses what to draw in a carousel card's image slot from the card's bitmap, its download status
 * and the autoDownload flag. A card with no imageUrl draws nothing. When a bitmap is present, it
 * is shown ahead of any status and scaled to fill the width. Otherwise, with autoDownload on,
 * DOWNLOADING shows the pulsing CardLoadingImage. NONE asks the caller to fetch the image and
 * shows a placeholder, and any other status shows the placeholder alone.
 */
package com.daldario.cloud.ui.viewholder.carousel

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import com.daldario.cloud.integration.messenger.attachment.DownloadStatus
import com.daldario.cloud.integration.messenger.carousel.Card

@Composable
fun CarouselCardImage(
    modifier: Modifier = Modifier,
    card: Card,
    styles: CarouselStyles = CarouselStyles.DEFAULTS,
    downloadImage: (id: String, imageUrl: String) -> Unit,
    autoDownload: Boolean = true
) {
    card.imageUrl?.let { imageUrl ->
        when {
            card.image != null -> {
                Image(
                    modifier = modifier,
                    bitmap = card.image!!.asImageBitmap(),
                    contentDescription = null,
                    contentScale = ContentScale.FillWidth
                )
            }
            // With autoDownload false and no bitmap, no branch matches, so nothing is emitted,
            // even when the status is NONE.
            autoDownload -> {
                when (card.imageStatus) {
                    DownloadStatus.DOWNLOADING -> {
                        CardLoadingImage(
                            modifier = modifier,
                            defaultColor = styles.colors.cardImageLoadingDefaultColor,
                            alternateColor = styles.colors.cardImageLoadingAlternateColor,
                        )
                    }
                    // The callback runs during composition, so each recomposition that still sees
                    // NONE calls it again.
                    DownloadStatus.NONE -> {
                        // Image not requested yet: start the download and show a placeholder meanwhile
                        downloadImage(card.id, imageUrl)
                        PlaceHolderImage(
                            modifier = modifier,
                            backgroundColor = styles.colors.cardImagePlaceholderBackgroundColor
                        )
                    }
                    else -> {
                        PlaceHolderImage(
                            modifier = modifier,
                            backgroundColor = styles.colors.cardImagePlaceholderBackgroundColor
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun CarouselImagePreview() {
    // The download callback does nothing, so this preview never fetches the URL.
    CarouselCardImage(
        card = Card(
            "",
            "",
            "",
            "https://fastly.picsum.photos/id/200/200/200.jpg?hmac=mk1Tu6dXHQvpaA8RfxlDUZjbWG23krNkiB9kyYoEmO8",
            actions = emptyList()
        ),
        downloadImage = { _, _ -> }
    )
}
