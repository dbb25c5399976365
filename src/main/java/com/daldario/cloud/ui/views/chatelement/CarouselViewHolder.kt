/*
 * Shows a carousel chat element inside a list item by hosting Compose content in a ComposeView,
 * and turns card button taps into controller events. bind takes the statement and cards from the
 * element, builds the text formatters, and sets content that gets a CarouselViewModel from this
 * holder's own store owner, gives it translations and cards, and draws Carousel. Button taps go to
 * handleCardAction, which sends "Link" actions as link_clicked events and every other action as a
 * card_reply_selection event, both under "user_action".
 */
package com.daldario.cloud.ui.views.chatelement

import android.view.View
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.integration.bot.models.QuickOption
import com.daldario.cloud.integration.core.IncomingElementEvent
import com.daldario.cloud.integration.core.UserEvent
import com.daldario.cloud.integration.messenger.carousel.CardAction
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.structure.elements.CarouselChatElement
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.theme.MobileMessengerTheme
import com.daldario.cloud.ui.viewholder.base.ChatElementViewHolder
import com.daldario.cloud.ui.viewholder.carousel.Carousel
import com.daldario.cloud.ui.viewholder.carousel.CarouselStyles
import com.daldario.cloud.ui.viewholder.carousel.CarouselViewModel
import com.daldario.cloud.ui.viewholder.controllers.UIElementController
import com.daldario.cloud.ui.views.formatter.TextFormatter
import com.daldario.cloud.ui.views.formatter.UrlFormatter
import com.daldario.cloud.ui.views.formatter.markdown.MarkdownFormatter
import com.daldario.cloud.ui.views.formatter.markdown.MarkdownFormatterOptions

internal class CarouselViewHolder(
    itemView: View,
    internal val styles: CarouselStyles,
    private val translations: Map<TranslationsKeys, String>,
    controller: UIElementController,
) : ChatElementViewHolder(itemView, controller) {

    /**
     * requireViewById throws if the inflated item layout has no view with this id, so a wrong
     * layout fails when the holder is built.
     */
    private val composeView: ComposeView = itemView.requireViewById(R.id.carousel_compose_view)

    init {
        // Disposes the composition when the view tree lifecycle is destroyed, not on detach, so a
        // holder that is recycled and reattached keeps its composition.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
    }

    /**
     * Created once per holder and passed to viewModel() in bind, so the CarouselViewModel is
     * looked up in this holder's store and not the default owner of the composition.
     */
    private val viewModelStoreOwner = ViewHolderViewModelStoreOwner()

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {

        // Cast element to CarouselChatElement
        val carouselElement = element as? CarouselChatElement

        // Extract statement and cards
        val statement = carouselElement?.statement
        val cards = statement?.cards ?: emptyList()
        val messageId = statement?.messageId ?: "N/A"

        // UrlFormatter is always first; the markdown formatter is appended only when the element
        // enables markdown.
        val formatters = mutableListOf<TextFormatter>(UrlFormatter())
        if (element.markdownEnabled) {
            formatters.add(
                MarkdownFormatter(MarkdownFormatterOptions(false, false, false))
            )
        }
        // A new factory is built on each bind, but viewModel() uses it only when the store holds
        // no CarouselViewModel yet.
        val viewModelFactory = CarouselViewModelFactory()

        // Each bind replaces the previous content, so the lambda captures this bind's statement,
        // cards and formatters.
        composeView.setContent {
            val state = viewModel<CarouselViewModel>(
                viewModelStoreOwner = viewModelStoreOwner,
                factory = viewModelFactory
            )
            // These updates run in the composition body, so they repeat on every recomposition as
            // well as after each bind.
            state.updateTranslations(translations)
            state.updateCards(messageId, cards)
            MobileMessengerTheme {
                // The click lambda is remembered with the holder and statement as keys, so it is
                // rebuilt when a new statement is bound.
                Carousel(
                    testTag = "$messageId-carousel",
                    viewModel = state,
                    styles = styles,
                    modifier = Modifier
                        .fillMaxWidth(),
                    textFormatters = formatters,
                    downloadImage = remember(state) { state::downloadImage },
                    onButtonClick = remember(this@CarouselViewHolder, statement) {
                        { cardAction ->
                            handleCardAction(cardAction, statement)
                        }
                    }
                )
            }
        }
    }

    /**
     * Only an exact, case-sensitive "Link" type goes down the link path, and its action string is
     * sent as the URL. Any other type, including null-like or unknown values, is sent as a payload
     * reply.
     */
    internal fun handleCardAction(cardAction: CardAction, currentStatement: ChatStatement?) {
        if(cardAction.type == "Link") {
            handleLinkButtonClick(cardAction.action, currentStatement)
            return
        }
        handlePayloadButtonClick(cardAction)
    }
    /**
     * The reply event carries the action itself and the scope of ChatStatement.empty, not the
     * scope of the statement the card came from.
     */
    private fun handlePayloadButtonClick(action: CardAction) {
        controller.handleEvent(
            "user_action",
            UserEvent(
                "card_reply_selection",
                ChatStatement.empty.scope,
                action
            )
        )
    }

    /**
     * With no current statement, ChatStatement.empty is sent in its place, so the event is always
     * built.
     */
    private fun handleLinkButtonClick(url: String, currentStatement: ChatStatement?) {
        controller.handleEvent(
            "user_action",
            IncomingElementEvent(
                currentStatement ?: ChatStatement.empty,
                "link_clicked",
                url
            )
        )
    }
    override fun clear() {
        super.clear()
    }
}

private fun CardAction.toQuickOption(): QuickOption {
    return QuickOption(text, type, "other").apply {
        payload = action
        quickReplyType =type
    }
}
