// Stand-in for the Intercom SDK's conversation top bar, bottom bar, content and preview contents: nothing is drawn.
// The bottom bar and the content keep the handlers they were last composed with in ConversationParts, where a
// user's input is played by calling them.
package io.intercom.android.sdk.m5.conversation.ui

import android.net.Uri
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.SoftwareKeyboardController
import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.blocks.lib.models.TicketType
import io.intercom.android.sdk.m5.conversation.states.AttributeData
import io.intercom.android.sdk.m5.conversation.states.ConversationUiState
import io.intercom.android.sdk.m5.conversation.states.PendingMessage
import io.intercom.android.sdk.m5.conversation.ui.components.composer.ComposerInputType
import io.intercom.android.sdk.models.Part
import io.intercom.android.sdk.models.ReplyOption
import io.intercom.android.sdk.ui.ReplySuggestion
import kotlinx.coroutines.CoroutineScope

object ConversationParts {
  class BottomBar(
    val onInputChange: (ComposerInputType) -> Unit,
    val onGifClick: (Block) -> Unit,
    val onMediaSelected: (List<Uri>) -> Unit,
    val onGifSearchQueryChange: (String) -> Unit,
    val onNewConversationClicked: () -> Unit,
    val onTyping: () -> Unit,
    val onSendMessage: (String) -> Unit
  )

  class Content(
    val onRetryClick: () -> Unit,
    val onSuggestionClick: (ReplySuggestion) -> Unit,
    val onReplyClicked: (ReplyOption) -> Unit,
    val onRetryMessageClicked: (Part) -> Unit,
    val onRetryImageClicked: (PendingMessage.FailedImageUploadData) -> Unit,
    val onSubmitAttribute: (AttributeData) -> Unit,
    val navigateToTicketDetail: () -> Unit,
    val onCreateTicket: (TicketType) -> Unit
  )

  var bottomBar: BottomBar? = null
  var content: Content? = null
}

@Composable
internal fun ConversationTopBar(
  uiState: ConversationUiState,
  onBackClick: () -> Unit,
  navigateToTicketDetail: () -> Unit,
  keyboardController: SoftwareKeyboardController?,
  scope: CoroutineScope,
  sheetState: ModalBottomSheetState
) {}

@Composable
internal fun ConversationBottomBar(
  uiState: ConversationUiState,
  onInputChange: (ComposerInputType) -> Unit,
  onGifClick: (Block) -> Unit,
  onMediaSelected: (List<Uri>) -> Unit,
  onGifSearchQueryChange: (String) -> Unit,
  onNewConversationClicked: () -> Unit,
  onTyping: () -> Unit,
  scope: CoroutineScope,
  scrollState: ScrollState,
  onSendMessage: (String) -> Unit
) {
  ConversationParts.bottomBar = ConversationParts.BottomBar(
    onInputChange, onGifClick, onMediaSelected, onGifSearchQueryChange, onNewConversationClicked, onTyping, onSendMessage
  )
}

@Composable
internal fun ConversationContent(
  padding: PaddingValues,
  uiState: ConversationUiState,
  onRetryClick: () -> Unit,
  scrollState: ScrollState,
  onSuggestionClick: (ReplySuggestion) -> Unit,
  onReplyClicked: (ReplyOption) -> Unit,
  onRetryMessageClicked: (Part) -> Unit,
  onRetryImageClicked: (PendingMessage.FailedImageUploadData) -> Unit,
  onSubmitAttribute: (AttributeData) -> Unit,
  navigateToTicketDetail: () -> Unit,
  onCreateTicket: (TicketType) -> Unit
) {
  ConversationParts.content = ConversationParts.Content(
    onRetryClick, onSuggestionClick, onReplyClicked, onRetryMessageClicked, onRetryImageClicked, onSubmitAttribute,
    navigateToTicketDetail, onCreateTicket
  )
}

@Composable
internal fun ConversationScreenContentPreviewContent() =
  ConversationScreenContent(uiState = ConversationUiState.Content(), onNewConversationClicked = {})

@Composable
internal fun NewConversationScreenContentPreviewContent() =
  ConversationScreenContent(uiState = ConversationUiState.Content(), onNewConversationClicked = {})
