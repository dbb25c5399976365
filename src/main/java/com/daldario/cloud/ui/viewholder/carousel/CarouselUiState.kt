/*
 * Immutable snapshot of one carousel message: its id, its cards and its translation strings,
 * defaulting to an empty carousel.
 */
package com.daldario.cloud.ui.viewholder.carousel

import com.daldario.cloud.integration.messenger.carousel.Card
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys

data class CarouselUiState(
    val messageId: String = "",
    val cards: List<Card> = emptyList(),
    val translations: Map<TranslationsKeys, String> = emptyMap(),
)
