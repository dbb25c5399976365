// Stand-in for the Intercom SDK's conversation view model: holds the state that the screen shows and records, in
// order, each call that the screen hands it; nothing is sent anywhere.
package io.intercom.android.sdk.m5.conversation

import io.intercom.android.sdk.m5.conversation.states.ConversationUiState
import io.intercom.android.sdk.m5.conversation.states.PendingMessage
import io.intercom.android.sdk.m5.conversation.ui.components.composer.ComposerInputType
import io.intercom.android.sdk.m5.conversation.ui.components.composer.MediaData
import io.intercom.android.sdk.models.Attribute
import io.intercom.android.sdk.models.Part
import io.intercom.android.sdk.models.ReplyOption
import io.intercom.android.sdk.ui.ReplySuggestion
import kotlinx.coroutines.flow.MutableStateFlow

class ConversationViewModel(initialState: ConversationUiState) {
  val uiState = MutableStateFlow(initialState)

  /** Each call received, as its name followed by its arguments. */
  val calls = mutableListOf<List<Any?>>()

  private fun record(vararg call: Any?) {
    calls += call.toList()
  }

  fun sendAfterPreview(mediaData: MediaData) = record("sendAfterPreview", mediaData)

  fun onNetworkMessageDismissed() = record("onNetworkMessageDismissed")

  fun onSuggestionClick(suggestion: ReplySuggestion) = record("onSuggestionClick", suggestion)

  fun onReplyOptionClicked(replyOption: ReplyOption) = record("onReplyOptionClicked", replyOption)

  fun sendMessage(text: String) = record("sendMessage", text)

  fun onInputChange(inputType: ComposerInputType) = record("onInputChange", inputType)

  fun onGifSearchQueryChange(query: String) = record("onGifSearchQueryChange", query)

  fun onRetryClick() = record("onRetryClick")

  fun onRetryMessageClicked(part: Part) = record("onRetryMessageClicked", part)

  fun onRetryImageClicked(data: PendingMessage.FailedImageUploadData) = record("onRetryImageClicked", data)

  fun onTyping() = record("onTyping")

  fun onSubmitAttribute(attribute: Attribute, partId: String) = record("onSubmitAttribute", attribute, partId)
}
