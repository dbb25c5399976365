// Stand-in for the Intercom SDK's conversation states: the content state with its network and header states, an
// attribute to submit and a failed image upload.
package io.intercom.android.sdk.m5.conversation.states

import android.net.Uri
import io.intercom.android.sdk.models.Attribute

sealed interface ConversationUiState {
  data class Content(
    val networkState: NetworkState = NetworkState.Connected,
    val headerState: HeaderState = HeaderState()
  ) : ConversationUiState
}

enum class NetworkState { Connected, Disconnected, Reconnected }

data class HeaderState(val teamPresenceState: TeamPresenceState = TeamPresenceState(), val temporaryExpectationMessage: String? = null)

class TeamPresenceState

data class AttributeData(val attribute: Attribute, val partId: String)

object PendingMessage {
  data class FailedImageUploadData(val uri: Uri)
}
