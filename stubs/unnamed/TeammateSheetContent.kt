// Stand-in for the Intercom SDK's teammate sheet: nothing is drawn.
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.intercom.android.sdk.m5.conversation.states.TeamPresenceState

@Composable
fun TeammateSheetContent(modifier: Modifier, teamPresenceState: TeamPresenceState, temporaryExpectationMessage: String?) {}
