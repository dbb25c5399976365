/*
 * Builds the conversation screen in Compose. ConversationScreen collects the view model's UI
 * state, turns network state changes into snackbars and maps each user action to a view model
 * call. It then hands all of this to ConversationScreenContent, which owns only UI state it
 * remembers itself: a coroutine scope, a scroll state that opens at the end, and a hidden modal
 * bottom sheet showing team presence. The top bar, bottom bar and message list share those
 * objects. A chosen GIF first goes through a gallery preview activity and returns as MediaData in
 * the activity result, while a chosen image is sent directly. Two previews render sample content
 * inside IntercomTheme.
 */
package io.intercom.android.sdk.m5.conversation.ui

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import io.intercom.android.sdk.R
import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.blocks.lib.models.TicketType
import io.intercom.android.sdk.m5.IntercomTheme
import io.intercom.android.sdk.m5.conversation.ConversationViewModel
import io.intercom.android.sdk.m5.conversation.GalleryPreviewActivity
import io.intercom.android.sdk.m5.conversation.states.AttributeData
import io.intercom.android.sdk.m5.conversation.states.ConversationUiState
import io.intercom.android.sdk.m5.conversation.states.NetworkState
import io.intercom.android.sdk.m5.conversation.states.PendingMessage
import io.intercom.android.sdk.m5.conversation.ui.components.composer.ComposerInputType
import io.intercom.android.sdk.m5.conversation.ui.components.composer.MediaData
import io.intercom.android.sdk.m5.conversation.utils.getImageData
import io.intercom.android.sdk.m5.conversation.utils.getParcelableExtraCompat
import io.intercom.android.sdk.models.Part
import io.intercom.android.sdk.models.ReplyOption
import io.intercom.android.sdk.ui.IntercomPreviews
import io.intercom.android.sdk.ui.ReplySuggestion
import java.util.Locale
import kotlinx.coroutines.launch
import unnamed.TeammateSheetContent

/**
 * Stateful entry point that binds ConversationViewModel to the stateless content below. Navigation
 * actions such as back, new conversation, ticket detail and ticket creation are passed through
 * unchanged, so the caller decides what they do.
 */
@Composable
internal fun ConversationScreen(
    conversationViewModel: ConversationViewModel,
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit,
    onNewConversationClicked: () -> Unit,
    navigateToTicketDetail: () -> Unit,
    onCreateTicket: (TicketType) -> Unit
) {
    val context = LocalContext.current
    // Remembered so the same host survives recomposition; showNetworkMessage suspends on it and
    // the Scaffold draws it.
    val snackbarHostState = remember { SnackbarHostState() }
    // The launcher is registered during composition, as the activity result API requires, and is
    // reused by onGifClick. A result is acted on only when it is RESULT_OK with a non-null intent
    // carrying a "media_data" extra; a cancelled preview or a missing extra sends nothing.
    val galleryPreviewLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = result.data
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            val mediaData =
                getParcelableExtraCompat(data, "media_data", MediaData::class.java)
            mediaData?.let {
                conversationViewModel.sendAfterPreview(mediaData)
            }
        }
    }

    // Each new state from the view model recomposes the whole screen.
    val uiState by conversationViewModel.uiState.collectAsState()
    // Network messages apply only to loaded content. When the state leaves Content, the effect
    // leaves composition and any snackbar it is showing is cancelled.
    if (uiState is ConversationUiState.Content) {
        val networkState = (uiState as ConversationUiState.Content).networkState
        // Keyed on networkState, so a change cancels the running showSnackbar and starts a new
        // one. For example, Disconnected then Reconnected replaces the indefinite offline message
        // with the connected one.
        LaunchedEffect(networkState) {
            showNetworkMessage(networkState, snackbarHostState, context) {
                conversationViewModel.onNetworkMessageDismissed()
            }
        }
    }

    ConversationScreenContent(
        modifier = modifier,
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onSuggestionClick = { conversationViewModel.onSuggestionClick(it) },
        onReplyClicked = { conversationViewModel.onReplyOptionClicked(it) },
        onSendMessage = { conversationViewModel.sendMessage(it) },
        onInputChange = { inputType ->
            when (inputType) {
                // Only GIF and TEXT changes reach the view model. Every other input type is
                // dropped here, so those types must be handled inside the bottom bar.
                ComposerInputType.GIF,
                ComposerInputType.TEXT,
                -> conversationViewModel.onInputChange(inputType)
                else -> Unit
            }
        },
        onGifClick = {
            galleryPreviewLauncher.launch(
                GalleryPreviewActivity.createIntent(
                    context,
                    MediaData.Gif(
                        width = it.width,
                        height = it.height,
                        gifUrl = it.url,
                        attribution = it.attribution,
                    )
                )
            )
        },
        onGifSearchQueryChange = { conversationViewModel.onGifSearchQueryChange(it) },
        onMediaSelected = { uris ->
            if (uris.isNotEmpty()) {
                // Only the first URI is used even when several are picked. When getImageData
                // returns null, nothing is sent and no error is shown.
                getImageData(uris.first(), context)?.let(conversationViewModel::sendAfterPreview)
            }
        },
        onBackClick = onBackClick,
        onRetryClick = { conversationViewModel.onRetryClick() },
        onNewConversationClicked = onNewConversationClicked,
        onRetryMessageClicked = { conversationViewModel.onRetryMessageClicked(it) },
        onRetryImageClicked = { conversationViewModel.onRetryImageClicked(it) },
        onTyping = { conversationViewModel.onTyping() },
        onSubmitAttribute = {
            conversationViewModel.onSubmitAttribute(
                it.attribute,
                it.partId
            )
        },
        navigateToTicketDetail = navigateToTicketDetail,
        onCreateTicket = onCreateTicket,
    )
}

/**
 * Suspends until the snackbar closes, either by the user or by timeout. Because it runs in a
 * LaunchedEffect, cancellation can also end it early, and then the code after showSnackbar does
 * not run.
 */
private suspend fun showNetworkMessage(
    networkState: NetworkState,
    snackbarHostState: SnackbarHostState,
    context: Context,
    onDismiss: () -> Unit
) {
    when (networkState) {
        // A normal connection needs no message.
        NetworkState.Connected -> return
        // Indefinite means it stays until the effect is cancelled by the next network state or by
        // the screen leaving Content. The view model is not told when it disappears.
        NetworkState.Disconnected -> snackbarHostState.showSnackbar(
            message = context.getString(R.string.intercom_no_network_connection),
            actionLabel = null,
            duration = SnackbarDuration.Indefinite
        )
        // The upper-cased dismiss label lets the user close the message before the Long timeout
        // ends.
        NetworkState.Reconnected -> {
            snackbarHostState.showSnackbar(
                message = context.getString(R.string.intercom_connected),
                actionLabel = context.getString(R.string.intercom_dismiss).uppercase(Locale.ROOT),
                duration = SnackbarDuration.Long
            )
            // Runs after the snackbar closes by either the action or the timeout, letting the view
            // model move on from Reconnected. It is skipped if the effect is cancelled first.
            onDismiss()
        }
    }
}

/**
 * Stateless layout driven entirely by uiState and callbacks. Most parameters have empty defaults,
 * so previews only need to supply uiState and onNewConversationClicked.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalComposeUiApi::class)
@Composable
internal fun ConversationScreenContent(
    modifier: Modifier = Modifier,
    uiState: ConversationUiState,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    onSuggestionClick: (ReplySuggestion) -> Unit = {},
    onReplyClicked: (ReplyOption) -> Unit = {},
    onSendMessage: (String) -> Unit = {},
    onInputChange: (ComposerInputType) -> Unit = {},
    onGifClick: (Block) -> Unit = {},
    onGifSearchQueryChange: (String) -> Unit = {},
    onMediaSelected: (List<Uri>) -> Unit = {},
    onBackClick: () -> Unit = {},
    onRetryClick: () -> Unit = {},
    onNewConversationClicked: () -> Unit,
    onRetryMessageClicked: (Part) -> Unit = {},
    onRetryImageClicked: (PendingMessage.FailedImageUploadData) -> Unit = {},
    onTyping: () -> Unit = {},
    onSubmitAttribute: (AttributeData) -> Unit = {},
    navigateToTicketDetail: () -> Unit = {},
    onCreateTicket: (TicketType) -> Unit = {}
) {
    val scope = rememberCoroutineScope()
    // Starting at Int.MAX_VALUE makes the message list open scrolled to its end instead of its
    // top. The same state is handed to the bottom bar so the composer can drive scrolling.
    val scrollState = rememberScrollState(Int.MAX_VALUE)

    // Starts hidden. The top bar receives it along with the scope, so the sheet opens from there,
    // and BackHandler closes it.
    val sheetState =
        rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden
        )

    // May be null when no software keyboard controller is available. It is passed on to the top
    // bar as is.
    val keyboardController = LocalSoftwareKeyboardController.current

    ModalBottomSheetLayout(
        sheetContent = {
            Column {
                // Keeps a small gap at the top of the sheet even when no teammate content is
                // shown.
                Spacer(modifier = Modifier.height(4.dp))
                // Header data exists only in Content, so in any other state the sheet holds
                // nothing but the spacer.
                if (uiState is ConversationUiState.Content) {
                    TeammateSheetContent(
                        modifier = Modifier
                            .wrapContentHeight()
                            .padding(
                                horizontal = 16.dp,
                                vertical = 40.dp
                            ),
                        teamPresenceState = uiState.headerState.teamPresenceState,
                        temporaryExpectationMessage = uiState.headerState.temporaryExpectationMessage
                    )
                }
            }
        },
        modifier = modifier.imePadding(),
        sheetState = sheetState
    ) {
        // Back closes the bottom sheet while it is visible
        BackHandler(sheetState.isVisible) { scope.launch { sheetState.hide() } }
        // A transparent background lets the theme or window behind show through. The paddingValues
        // given to the content keep messages clear of the top and bottom bars.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                ConversationTopBar(
                    uiState = uiState,
                    onBackClick = onBackClick,
                    navigateToTicketDetail = navigateToTicketDetail,
                    keyboardController = keyboardController,
                    scope = scope,
                    sheetState = sheetState
                )
            },
            bottomBar =
            {
                ConversationBottomBar(
                    uiState = uiState,
                    onInputChange = onInputChange,
                    onGifClick = onGifClick,
                    onMediaSelected = onMediaSelected,
                    onGifSearchQueryChange = onGifSearchQueryChange,
                    onNewConversationClicked = onNewConversationClicked,
                    onTyping = onTyping,
                    scope = scope,
                    scrollState = scrollState,
                    onSendMessage = onSendMessage
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            backgroundColor = Color.Transparent
        ) { paddingValues ->
            ConversationContent(
                padding = paddingValues,
                uiState = uiState,
                onRetryClick = onRetryClick,
                scrollState = scrollState,
                onSuggestionClick = onSuggestionClick,
                onReplyClicked = onReplyClicked,
                onRetryMessageClicked = onRetryMessageClicked,
                onRetryImageClicked = onRetryImageClicked,
                onSubmitAttribute = onSubmitAttribute,
                navigateToTicketDetail = navigateToTicketDetail,
                onCreateTicket = onCreateTicket,
            )
        }
    }
}

/**
 * Preview of a screen with existing conversation content.
 */
@IntercomPreviews
@Composable
private fun ConversationScreenContentPreview() {
    IntercomTheme {
        ConversationScreenContentPreviewContent()
    }
}

/**
 * Preview of the screen as it looks for a new conversation.
 */
@IntercomPreviews
@Composable
private fun NewConversationScreenContentPreview() {
    IntercomTheme {
        NewConversationScreenContentPreviewContent()
    }
}
