/*
 * Renders one carousel card in Compose. Outside a sheet it is a bordered, clickable card with an
 * image, a title, a description and action buttons, and a tap opens CarouselCardBottomSheet for
 * the same card. With inBottomSheet set, it drops the image, border and click handler and stops
 * ellipsizing text. The first button's measured height is kept in state and reused to size spacers
 * for unused action slots, so the button area reserves room for actionSlots buttons. Links tapped
 * in the description become CardAction objects of type "Link" and go to the same onButtonClick
 * callback as the buttons.
 */
package com.daldario.cloud.ui.viewholder.carousel

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.daldario.cloud.integration.messenger.carousel.Card
import com.daldario.cloud.integration.messenger.carousel.CardAction
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.ui.views.formatter.TextFormatter
import com.daldario.cloud.ui.views.formatter.UrlFormatter

/**
 * Composes the scaffolding of a card for the carousel. TextFormatters can be used to add more formatting to the
 * description text.
 *
 * @param tagPrefix: the prefix for composition tags, will use "<Card.ID>-card" if null
 * @param card: the data to display on the card
 * @param modifier: modifier to apply to the root element of the card
 * @param styles: styling to apply to this card's elements
 * @param formatters: list of TextFormatters to apply to the description text, defaults to basic Url formatter
 * @param onButtonClick: callback for when one of the card's buttons is pressed
 * @param actionSlots: the maximum number of action slots this card needs to provide space for
 * @param downloadImage: callback to download and display images
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CarouselCard(
    tagPrefix: String? = null,
    card: Card,
    modifier: Modifier = Modifier,
    styles: CarouselStyles = CarouselStyles.DEFAULTS,
    translations: Map<TranslationsKeys, String> = mapOf(),
    inBottomSheet: Boolean = false,
    formatters: List<TextFormatter> = listOf(UrlFormatter()),
    onButtonClick: (CardAction) -> Unit,
    actionSlots: Int,
    downloadImage: (String, String) -> Unit,
) {
    // Every test tag below is built from this prefix. For example, with no tagPrefix and card id
    // "card-101", the image tag becomes "card-101-card-card-image" and the first button's tag
    // becomes "card-101-card-card-action-0".
    val cardTag = tagPrefix ?: "${card.id}-card"

    // need density for onGloballyPositioned
    val localDensity = LocalDensity.current
    // Remembered across recompositions. It is set to true by the card's click handler and reset to
    // false by the sheet's onDismiss callback.
    var showBottomSheet by remember { mutableStateOf(false) }
    // The sheet state is created on every composition, even while no sheet is shown, so it
    // survives while showBottomSheet toggles. With skipPartiallyExpanded set, the sheet has no
    // half-open state and opens fully expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Inside the sheet the card gets no border and no click handler, so tapping the card's content
    // there cannot open a second sheet on top of the first.
    val innerModifier = if (inBottomSheet) {
        modifier
    } else {
        modifier
            .border(
                1.dp,
                styles.colors.cardBorderColor,
                RoundedCornerShape(styles.sizes.cardBorderCornerRadius)
            )
            .clickable {
                showBottomSheet = true
            }
    }
    // Starts at 0.dp. It is written only by the first button's onGloballyPositioned callback, and
    // that write triggers a recomposition with the real height. If the card has no actions, it
    // stays 0.dp, and each filler spacer is only its vertical padding tall.
    var actionHeight by remember { mutableStateOf(0.dp) }
    Column(
        // innerModifier already starts with the caller's modifier.
        modifier = innerModifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // image
        if (!inBottomSheet) {
            // The image is shown only on the inline card; the sheet form leaves it out.
            CarouselCardImage(
                modifier = Modifier
                    .testTag("$cardTag-card-image")
                    .fillMaxWidth()
                    .aspectRatio(styles.sizes.cardImageAspectRatio),
                card = card,
                styles = styles,
                downloadImage = downloadImage
            )
        }
        // title
        EllipsizedText(
            text = card.title,
            modifier = Modifier
                .testTag("$cardTag-card-title")
                .fillMaxWidth()
                .padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 8.dp),
            style = TextStyle(
                color = styles.colors.cardTitleTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.W700,
                letterSpacing = 0.25.sp,
                lineHeight = 20.sp
            ),
            isEllipsized = !inBottomSheet,
            maxLines = 2,
        )
        // Inline, weight(1f, fill = false) lets the description take at most the height left over
        // in the column without stretching to fill it. This keeps the buttons in place when the
        // text is short. In the sheet the box takes its natural height.
        Box(
            modifier = (if (inBottomSheet) Modifier else Modifier.weight(1f, fill = false))
                .wrapContentHeight(),
            contentAlignment = Alignment.TopStart,
        ) {
            // description
            val onLinkClick: (link: String) -> Unit = {
                onButtonClick.invoke(
                    CardAction(it, it, "Link")
                )
            }
            // Links found by the formatters are passed to onLinkClick, which wraps each one as
            // CardAction(link, link, "Link") and forwards it to onButtonClick. The caller
            // therefore handles description links the same way as buttons. The description is
            // ellipsized at three lines only on the inline card.
            MarkdownAnnotatedEllipsizedText(
                text = card.cardDescription,
                modifier = Modifier
                    .testTag("$cardTag-card-description")
                    .fillMaxWidth()
                    .padding(
                        horizontal = styles.sizes.cardContainerPadding,
                        vertical = 0.dp
                    ),
                style = TextStyle(
                    color = styles.colors.cardDescriptionTextColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W400,
                    letterSpacing = 0.4.sp,
                    lineHeight = 16.sp
                ),
                isEllipsized = !inBottomSheet,
                maxLines = 3,
                onLinkClick = onLinkClick,
                formatters = formatters,
            )
        }

        // buttons
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(styles.sizes.cardContainerPadding),
            horizontalAlignment = Alignment.Start
        ) {
            // The index drives both the per-button test tag suffix and the choice of which button
            // is measured.
            for ((position, action) in card.actions.withIndex()) {
                // This local modifier shadows the function's modifier parameter inside the loop.
                // Only the button at index 0 reports its height, because all buttons share the
                // same styling.
                val modifier = if (position == 0) {
                    // only set the height of one button, elements should be equal
                    Modifier.onGloballyPositioned { coordinates ->
                        actionHeight = with(localDensity) { coordinates.size.height.toDp() }
                    }
                } else {
                    Modifier
                }
                // The vertical padding is applied before the measuring modifier. The measured
                // height therefore excludes that padding, and the filler spacers add the same
                // padding back on top of actionHeight.
                Button(
                    onClick = { onButtonClick.invoke(action) },
                    modifier = Modifier
                        .testTag("$cardTag-card-action-$position")
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = styles.sizes.cardButtonPadding)
                        .then(modifier),
                    shape = RoundedCornerShape(styles.sizes.cardButtonCornerRadius),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = styles.colors.cardButtonBackgroundColor
                    ),
                    elevation = null
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Only actions whose type equals "Link" get the external-link icon. The
                        // icon is tinted to the button text color and has a null content
                        // description.
                        if (action.type == "Link") {
                            Image(
                                painter = painterResource(styles.icons.externalLinkIcon),
                                null,
                                modifier = Modifier.size(24.dp),
                                colorFilter = ColorFilter.tint(styles.colors.cardButtonTextColor)
                            )
                        }
                        // Button text is limited to one centered line and is ellipsized only on
                        // the inline card.
                        EllipsizedText(
                            text = action.text,
                            modifier = Modifier.padding(styles.sizes.cardButtonTextPadding),
                            style = TextStyle(
                                color = styles.colors.cardButtonTextColor,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W500,
                                letterSpacing = 0.4.sp,
                                lineHeight = 20.sp
                            ),
                            isEllipsized = !inBottomSheet,
                            maxLines = 1,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
            // For example, with actionSlots 3 and 1 action, this is 2 and two spacers are added.
            // If there are more actions than slots, the value is zero or negative and no spacers
            // are added.
            val fillSlots = actionSlots - card.actions.size
            // need to take up space for any unused actions slots
            if (fillSlots > 0) {
                // Each spacer gets the same vertical padding as a button, so one spacer matches
                // the full vertical space one button takes.
                val filledPadding = styles.sizes.cardButtonPadding
                for (i in 0 until fillSlots) {
                    Spacer(
                        modifier = Modifier
                            .padding(horizontal = 0.dp, vertical = filledPadding)
                            .height(actionHeight)
                    )
                }
            }
        }
    }

    // The sheet receives the same card, formatters and callbacks as the inline card, so button and
    // link taps in the sheet reach the same onButtonClick.
    if (showBottomSheet) {
        CarouselCardBottomSheet(
            card = card,
            styles = styles,
            translations = translations,
            sheetState = sheetState,
            textFormatters = formatters,
            onDismiss = {
                showBottomSheet = false
            },
            downloadImage = downloadImage,
            onButtonClick = onButtonClick,
        )
    }
}

/**
 * Preview of a card with short texts and no actions. With actionSlots 2, two filler spacers are
 * drawn, and since no button is measured they are only padding tall.
 */
@Preview
@Composable
private fun CarouselCardShortTextsNoActionPreview() {
    MaterialTheme {
        val title = "A key point"
        val description = "Has some information about what the key point means"
        val buttons = listOf<CardAction>()
        CarouselCard(
            modifier = PreviewHelper.cardModifier,
            card = Card(
                id = "card-101",
                title = PreviewHelper.testString(title),
                cardDescription = PreviewHelper.testString(description),
                actions = buttons
            ),
            onButtonClick = {},
            downloadImage = PreviewHelper.downloadImage,
            actionSlots = 2
        )
    }
}

/**
 * Preview of a card with long title and description that should ellipsize at two and three lines.
 * Two Postback actions fill both slots, so no spacers are drawn.
 */
@Preview
@Composable
private fun CarouselCardLongTextsActionsPreview() {
    MaterialTheme {
        val title = PreviewHelper.LOREM_SHORT +
                PreviewHelper.LOREM_SHORT
        val description = PreviewHelper.LOREM_MEDIUM +
                PreviewHelper.LOREM_MEDIUM
        val buttons = listOf(
            CardAction(
                text = PreviewHelper.testString(PreviewHelper.LOREM_SHORT),
                action = PreviewHelper.LOREM_SHORT,
                type = ActionType.Postback
            ),
            CardAction(
                text = PreviewHelper.testString(PreviewHelper.LOREM_SHORT),
                action = PreviewHelper.LOREM_SHORT,
                type = ActionType.Postback
            )
        )
        CarouselCard(
            modifier = PreviewHelper.cardModifier,
            card = Card(
                id = "card-101",
                title = PreviewHelper.testString(title),
                cardDescription = PreviewHelper.testString(description),
                actions = buttons
            ),
            onButtonClick = {},
            downloadImage = PreviewHelper.downloadImage,
            actionSlots = 2
        )
    }
}
