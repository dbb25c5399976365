/*
 * Presents one carousel card in a modal bottom sheet, with the card's image, when it has one, laid
 * over the top of a scrolling copy of the card. The image's measured height is stored once in
 * state and pads the scrolling content down, so the card body starts just under the image. As the
 * content scrolls, the image moves up with it until only a fixed strip stays visible. Button taps
 * in the card are forwarded and then close the sheet, while the close icon animates the sheet away
 * through the shared SheetState before reporting dismissal.
 */
package com.daldario.cloud.ui.viewholder.carousel

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.daldario.cloud.integration.messenger.carousel.Card
import com.daldario.cloud.integration.messenger.carousel.CardAction
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.views.formatter.TextFormatter
import com.daldario.cloud.ui.views.formatter.UrlFormatter
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Shows bottom sheet dialog with card contents
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CarouselCardBottomSheet(
    testTag: String = card.id + "-bottom-sheet",
    card: Card,
    styles: CarouselStyles,
    translations: Map<TranslationsKeys, String> = emptyMap(),
    sheetState: SheetState,
    textFormatters: List<TextFormatter> = listOf(UrlFormatter()),
    onDismiss: () -> Unit,
    downloadImage: (cardId: String, url: String) -> Unit,
    onButtonClick: (action: CardAction) -> Unit
) {
    // Scope for the hide animation started by the close button; it is tied to this composition, so
    // the animation is cancelled if the sheet leaves the tree.
    val coroutineScope = rememberCoroutineScope()
    var imagePresent = remember { false }
    // Read in dp and used for the sheet's top inset, which is 20% of the screen height; an 800dp
    // screen gives a 160dp gap above the sheet.
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    // Holds the image height in pixels and is written once, from the first layout pass. Because it
    // is state, writing it recomposes the content box with the matching top padding. While it is
    // 0, the content has no top padding and sits under the image.
    var imageHeightPx by remember { mutableStateOf(0) }
    // Height of the image strip that stays visible however far the content scrolls, converted to
    // pixels for the current density.
    val minImageVisibleHeightPx = with(LocalDensity.current) { 58.dp.toPx() }
    // Shared by the content's verticalScroll and the image offset, so the image tracks the
    // content's scroll position.
    val contentScrollState = rememberScrollState()
    // The drag handle is left empty, so the top corners hold only the image and the close button.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier =
            Modifier
                .testTag("$testTag-container")
                .fillMaxWidth()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(top = (.2f * screenHeightDp).dp),
        sheetState = sheetState,
        shape =
            RoundedCornerShape(
                topStart = styles.sizes.bottomSheetCornerRadius,
                topEnd = styles.sizes.bottomSheetCornerRadius
            ),
        dragHandle = {},
        content = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Content
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .verticalScroll(contentScrollState)
                            .padding(top = with(LocalDensity.current) { imageHeightPx.toDp() }),
                    contentAlignment = Alignment.TopStart
                ) {
                    // In sheet mode each card action gets its own slot. A tap calls the caller's
                    // handler first and then onDismiss, so the action is delivered before the
                    // sheet closes.
                    CarouselCard(
                        tagPrefix = "$testTag-card",
                        card = card,
                        styles = styles,
                        inBottomSheet = true,
                        formatters = textFormatters,
                        onButtonClick = {
                            onButtonClick(it)
                            onDismiss()
                        },
                        actionSlots = card.actions.size,
                        downloadImage = downloadImage
                    )
                }

                // The image is drawn after the content box and so sits above it in the Box; the
                // content's top padding keeps the two from overlapping at rest.
                if (card.image != null) {
                    imagePresent = true
                    Image(
                        bitmap = card.image?.asImageBitmap()!!,
                        contentDescription = "Card image",
                        modifier =
                            Modifier
                                .testTag("$testTag-image")
                                .fillMaxWidth()
                                .aspectRatio(styles.sizes.cardImageAspectRatio)
                                .onGloballyPositioned { coordinates ->
                                    // Get height from layout coordinates
                                    if (imageHeightPx == 0) {
                                        // The height is captured only while it is still 0, so
                                        // later size changes of the image do not update the
                                        // padding. The offset below moves the image up by the
                                        // scroll value, capped at the image height minus the
                                        // visible strip. For a 600px image at density 3, the strip
                                        // is 174px and the cap is 426px: a scroll of 200 moves the
                                        // image up 200px, while a scroll of 1000 moves it up only
                                        // 426px, leaving the bottom 174px in view.
                                        imageHeightPx = coordinates.size.height
                                    }
                                }.offset { IntOffset(0, -(contentScrollState.value.coerceAtMost((imageHeightPx - minImageVisibleHeightPx).roundToInt()))) }
                                .clipToBounds(),
                        alignment = Alignment.Center,
                        contentScale = ContentScale.FillWidth
                    )
                } else {
                    imagePresent = false
                }

                // Close button
                Image(
                    painter = painterResource(R.drawable.close_bottom_sheet),
                    contentDescription = translations[TranslationsKeys.close],
                    modifier =
                        Modifier
                            .size(styles.sizes.bottomSheetCloseButtonSize)
                            .align(Alignment.TopEnd)
                            .padding(
                                top = styles.sizes.bottomSheetCloseButtonPadding,
                                end = styles.sizes.bottomSheetCloseButtonPadding
                            ).clickable {
                                // The sheet is hidden through its own state so the closing
                                // animation plays, rather than the sheet being removed at once.
                                coroutineScope.launch {
                                    sheetState.hide()
                                }.invokeOnCompletion {
                                    // onDismiss runs only if the sheet really ended up hidden; if
                                    // the hide is cancelled and the sheet stays visible, no
                                    // dismissal is reported.
                                    if (!sheetState.isVisible) {
                                        onDismiss()
                                    }
                                }
                            }.background(Color.White, CircleShape)
                            .testTag("$testTag-close"),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = ColorFilter.tint(styles.colors.cardBottomSheetCloseIconInnerColor)
                )
            }
        }
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@PreviewLightDark
@Composable
private fun BottomSheetPreview() {
    // Partial expansion is skipped, so the preview sheet opens fully expanded.
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    MaterialTheme {
        // Sample title, description and action texts are long so that wrapping and overflow show
        // in light and dark previews.
        CarouselCardBottomSheet(
            card =
                Card(
                    "",
                    "Long longg longgg very long and even longer Title",
                    "Long longg longgg very long and even longer description".repeat(5),
                    "https://fastly.picsum.photos/id/133/200/200.jpg?hmac=iMRNc08s10YIUOgb0oqyc8fDo7tiPCj86Au7eFqs6Js",
                    actions =
                        listOf(
                            CardAction(text = "Action 1  3 33 33 33 3 a b cc dd eee ffff ggggg hhhhhh", action = "action1", type = "Postback"),
                            CardAction(text = "Action 2", action = "action2", type = "Postback"),
                            CardAction(text = "Action 3", action = "action3", type = "Postback")
                        )
                ),
            styles = CarouselStyles.DEFAULTS,
            sheetState = bottomSheetState,
            onDismiss = {},
            downloadImage = { _, _ -> },
            onButtonClick = {}
        )
    }
}
