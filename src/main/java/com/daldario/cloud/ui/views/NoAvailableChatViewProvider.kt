/*
 * Pairs the data class for the no-chat screen with the component interface that displays it.
 */
package com.daldario.cloud.ui.views

import android.view.View
import com.daldario.cloud.ui.components.ChatComponent
import com.daldario.cloud.ui.structure.configuration.NoAvailableChatConfig

/**
 * What the "no available chat" screen shows: a label and a button with its action.
 */
class NoAvailableChatViewData(
    val labelText: CharSequence?,
    val buttonText: CharSequence?,
    val onButtonClicked: ((View) -> Unit)? = null,
)

/**
 * The screen shown when no chat is available.
 */
@Deprecated("Will be removed in a future release")
interface NoAvailableChatViewProvider : ChatComponent<NoAvailableChatViewData> {
    /**
     * Nullable, so a provider may hold no config.
     */
    var uiConfig: NoAvailableChatConfig?
    override val view: View
}
