/*
 * Keeps carousel state in a StateFlow and changes it only through atomic update calls. updateCards
 * sets the message id and cards. downloadImage marks a card as downloading, then records the
 * bitmap or an error when the data manager's callback runs. updateTranslations merges in new
 * strings. Image updates find cards by id, so an id that is not in the current list changes
 * nothing.
 */
package com.daldario.cloud.ui.viewholder.carousel

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.daldario.cloud.core.utils.data.DataManager
import com.daldario.cloud.core.utils.network.HttpRequest
import com.daldario.cloud.integration.messenger.attachment.AttachmentFetcherError
import com.daldario.cloud.integration.messenger.attachment.DownloadStatus
import com.daldario.cloud.integration.messenger.carousel.Card
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class CarouselViewModel(
  val dataManager: DataManager = DataManager.instance,
) : ViewModel() {

  private val _uiState = MutableStateFlow(CarouselUiState(messageId = ""))
  val uiState: StateFlow<CarouselUiState> = _uiState.asStateFlow()

  fun updateCards(
    id: String,
    newCards: List<Card>,
  ) {
    // When any card has an image, cards without one get an empty URL instead of null
    val hasImage = newCards.any { it.imageUrl != null }
    // Example: image URLs ["a", null] become ["a", ""]. If every URL is null, they all stay null.
    _uiState.update { currentState ->
      currentState.copy(
        messageId = id,
        cards = newCards.map { card ->
          card.copy(imageUrl = card.imageUrl ?: if (hasImage) "" else null)
        }
      )
    }
  }

  fun downloadImage(cardId: String, url: String) {
    updateImageStatus(cardId, null, DownloadStatus.DOWNLOADING)

    dataManager.downloadImage(HttpRequest(url, url, isCacheable = true)) { response ->
      response?.data?.let { imageData ->
        updateImageStatus(cardId, imageData, DownloadStatus.DOWNLOADED)
      } ?: run {
        // This branch runs both for a null response and for a response with null data.
        updateImageStatus(cardId, null, DownloadStatus.ERROR(AttachmentFetcherError.UNKNOWN_ERROR))
      }
    }
  }
  private fun updateImageStatus(cardId: String, imageData: Bitmap?, status: DownloadStatus) {
    _uiState.update { currentState ->
      val updatedCards = currentState.cards.map { card ->
        if (card.id == cardId) {
          // copy keeps every other field of the card and replaces only the image and its status.
          card.copy(image = imageData, imageStatus = status)
        } else {
          card
        }
      }
      currentState.copy(cards = updatedCards)
    }
  }

  fun updateTranslations(newTranslations: Map<TranslationsKeys, String>) {
    // With map plus, a key in newTranslations overrides the existing value, and all other keys are
    // kept.
    _uiState.update { currentState ->
      currentState.copy(translations = currentState.translations + newTranslations)
    }
  }
}
