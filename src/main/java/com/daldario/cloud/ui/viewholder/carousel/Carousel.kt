/*
 * Shows cards in a horizontal pager whose height is fixed to that of the tallest card, and holds
 * sample data for a preview. Carousel reads its cards from CarouselViewModel. Inside one
 * SubcomposeLayout pass it first composes and measures a copy of every card at the target width,
 * then composes the HorizontalPager with its height clamped to the largest measured value. The
 * measuring step must run before the pager is measured, because the pager's height constraint
 * comes from it. The preview fills a view model through updateCards and updateTranslations before
 * it hands that model to Carousel.
 */
package com.daldario.cloud.ui.viewholder.carousel

import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldario.cloud.integration.messenger.carousel.Card
import com.daldario.cloud.integration.messenger.carousel.CardAction
import com.daldario.cloud.ui.theme.MobileMessengerTheme
import com.daldario.cloud.ui.utils.view.FillPageSize
import com.daldario.cloud.ui.views.formatter.TextFormatter
import com.daldario.cloud.ui.views.formatter.UrlFormatter
import java.util.UUID

/**
 * Sample text for the preview data; cards use prefixes of it through take(n), so take(40) yields
 * its first 40 characters, which gives titles and descriptions of different lengths.
 */
private const val lorem = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor " +
        "incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation " +
        "ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit " +
        "in voluptate velit esse cillum dolore eu fugiat nulla pariatur."
/**
 * Sample cards covering zero to three actions, blank or null image URLs, an empty description, and
 * both "Postback" and "Link" action kinds.
 */
private val testData = listOf(
    Card(
        id = "",
        title = lorem,
        cardDescription = lorem,
        imageUrl = "https://fastly.picsum.photos/id/200/200/200.jpg?hmac=mk1Tu6dXHQvpaA8RfxlDUZjbWG23krNkiB9kyYoEmO8",
        actions = listOf(
            CardAction(
                "long long still continuing to have multiple lines in bottom sheet Action 1",
                "Action1",
                "Postback"
            ),
            CardAction(
                "long long text Action 2",
                "Action2",
                "Postback"
            )
        )
    ),
    Card(
        id = "",
        title = lorem.take(70),
        cardDescription = lorem.take(40),
        imageUrl = "",
        actions = listOf(
            CardAction(
                "URL Action 1",
                "https://fastly.picsum.photos/id/133/200/200.jpg?hmac=iMRNc08s10YIUOgb0oqyc8fDo7tiPCj86Au7eFqs6Js",
                "Link"
            ),
            CardAction(
                "Action 2",
                "I am here 2",
                "Postback"
            ),
            CardAction(
                "Action 3",
                "I am here 3",
                "Postback"
            ),
        )
    ),
    Card(
        id = "",
        title = lorem.take(50),
        cardDescription = lorem.take(50),
        imageUrl = "https://fastly.picsum.photos/id/133/200/200.jpg?hmac=iMRNc08s10YIUOgb0oqyc8fDo7tiPCj86Au7eFqs6Js",
        actions = listOf(
            CardAction(
                "URL Action 1",
                "ttps://fastly.picsum.photos/id/133/200/200.jpg?hmac=iMRNc08s10YIUOgb0oqyc8fDo7tiPCj86Au7eFqs6Js",
                "Link"
            ),
            CardAction(
                "URL Action 2",
                "https://fastly.picsum.photos/id/133/200/200.jpg?hmac=iMRNc08s10YIUOgb0oqyc8fDo7tiPCj86Au7eFqs6Js",
                "Link"
            )
        )
    ),
    Card(
        id = "",
        title = lorem.take(80),
        cardDescription = lorem.take(50),
        imageUrl = "https://fastly.picsum.photos/id/200/200/200.jpg?hmac=mk1Tu6dXHQvpaA8RfxlDUZjbWG23krNkiB9kyYoEmO8",
        actions = listOf(
            CardAction(
                "Action 1",
                "I am here 1",
                "Postback"
            ),
        )
    ),
    Card(
        id = "",
        title = lorem.take(30),
        cardDescription = lorem.take(40),
        imageUrl = "https://fastly.picsum.photos/id/397/200/200.jpg?hmac=3VBYe8NBAUuv",
        actions = listOf(
            CardAction(
                "Web Action with long long long text and beyond",
                "https://www.vendor.example",
                "Link"
            ),
            CardAction(
                "Long long long looong teeext Action 1",
                "Action",
                "Link"
            ),
        )
    ),
    Card(
        id = "",
        title = "No Actions",
        cardDescription = lorem.take(50),
        imageUrl = "https://fastly.picsum.photos/id/397/200/200.jpg?hmac=3VBYe8NBAUuv",
        actions = emptyList()
    ),
    Card(
        id = "",
        title = "No image, no description",
        cardDescription = "",
        imageUrl = null,
        actions = listOf(
            CardAction(
                "Web Action 1",
                "https://www.vendor.example",
                "Link"
            ),
        )
    ),
)

/**
 * When no testTag is passed, Kotlin evaluates the default on each call, so a new random tag is
 * produced every time the function runs.
 */
@Composable
internal fun Carousel(
    testTag: String = "${UUID.randomUUID()}-carousel",
    viewModel: CarouselViewModel,
    styles: CarouselStyles = CarouselStyles.DEFAULTS,
    modifier: Modifier = Modifier,
    textFormatters: List<TextFormatter> = listOf(UrlFormatter()),
    downloadImage: ((String, String) -> Unit) = { _, _ -> },
    onButtonClick: ((CardAction) -> Unit) = {},
) {
    // Collected with lifecycle awareness, so a new card list or new translations cause
    // recomposition only while the lifecycle is at least started.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The page-count lambda reads the current list size, so the pager follows changes to the card
    // list.
    val pagerState = rememberPagerState { uiState.cards.size }
    // The largest action count over all cards, or 0 when there are no cards; every card, measured
    // or shown, receives this same value as actionSlots.
    val maxActionsCount = uiState.cards.maxOfOrNull { it.actions.size } ?: 0
    // Written during measurement and read on the next line to pick the pager height.
    var cardHeight by remember { mutableStateOf(0) }
    val localDensity = LocalDensity.current
    val localConfiguration = LocalConfiguration.current
    // Width of one measured card as a fraction of screen width, capped at 428.dp; a 400dp screen
    // with a fraction of 0.8 gives 320.dp, while a 600dp screen would give 480.dp and is capped to
    // 428.dp.
    val itemWidth = minOf((localConfiguration.screenWidthDp * styles.sizes.cardWidthOfScreen).dp, 428.dp)

    // SubcomposeLayout lets the heights measured in one slot decide the constraints of a slot
    // composed later in the same pass.
    SubcomposeLayout(modifier) { constraints ->
        // Measure every card first so the pager can be sized to the tallest one.
        val measuredHeights = subcompose("measurement") {
            // Measurement copies carry no test tag or translations, and their image download
            // callback does nothing, so measuring never calls the caller's downloadImage; each
            // copy is measured with the incoming maximum width and a minimum of zero.
            uiState.cards.forEach { card ->
                CarouselCard(
                    card = card,
                    styles = styles,
                    modifier = Modifier
                        .width(itemWidth)
                        .height(IntrinsicSize.Min),
                    inBottomSheet = false,
                    formatters = textFormatters,
                    onButtonClick = onButtonClick,
                    actionSlots = maxActionsCount,
                    downloadImage = { _, _ -> },
                )
            }
        }.map { it.measure(Constraints(maxWidth = constraints.maxWidth)).height }

        // An empty card list gives 0 here.
        cardHeight = measuredHeights.maxOrNull() ?: 0

        // Falls back to 100.dp when nothing measured taller than zero; for example, a tallest card
        // of 600 px at density 2 becomes 300.dp.
        val height = if (cardHeight > 0) with(localDensity) { cardHeight.toDp() } else 100.dp
        // Minimum and maximum height are both set to the rounded height, so the pager is exactly
        // as tall as the tallest card, and its width still follows the incoming constraints.
        val placeable = subcompose("pager") {
            HorizontalPager(
                state = pagerState,
                // The caller's modifier is on the layout around the pager, so it is applied once.
                modifier = Modifier.wrapContentWidth(Alignment.Start),
                pageSize = FillPageSize(styles.sizes.cardWidthOfScreen),
                pageSpacing = styles.sizes.carouselItemSpacing,
                snapPosition = SnapPosition.Center,
            ) { page ->
                val card = uiState.cards[page]
                // Visible cards, unlike the measured copies, get a per-card test tag, the
                // translations and a callback that forwards to the caller's downloadImage.
                CarouselCard(
                    tagPrefix = "$testTag-${card.id}-card",
                    card = card,
                    translations = uiState.translations,
                    styles = styles,
                    inBottomSheet = false,
                    formatters = textFormatters,
                    onButtonClick = onButtonClick,
                    actionSlots = maxActionsCount,
                    downloadImage = { cardId, imageUrl -> downloadImage(cardId, imageUrl) },
                )
            }
        }.first().measure(constraints.copy(minHeight = height.roundToPx(), maxHeight = height.roundToPx()))

        // The layout takes the pager's measured size, so the composable is as wide as the pager
        // and as tall as the tallest card.
        layout(placeable.width, placeable.height) {
            // placeRelative mirrors the x offset in right-to-left layouts; at zero this keeps the
            // pager at the start edge.
            placeable.placeRelative(
                x = 0,
                y = 0,
            )
        }
    }
}

@Preview
@Composable
private fun CarouselShortTextsNoActionPreview() {
    MobileMessengerTheme {
        Carousel(
            viewModel = CarouselViewModel().apply {
                // Every card loses its actions, so maxActionsCount is 0. Each card also takes the
                // description of a randomly chosen sample card, so the preview text can change
                // between renders.
                updateCards("", testData.map { it.copy(actions = emptyList(), cardDescription = testData.random().cardDescription) })
                // An empty translations map is supplied, so the cards receive no translated
                // strings.
                updateTranslations(mapOf())
            },
        )
    }
}
