package com.daldario.cloud.ui.components

import android.graphics.drawable.Drawable

/**
 * Represents the data for a chatbar.
 * 
 * This class contains the necessary configuration and data for populating the chatbar UI.
 *
 * Note: This is now deprecated and will be removed in a future release.
 * 
 * @property agentText The text to be displayed for the agent options.
 * @property agentImageUrl The URL of the agent image to be loaded.
 * @property agentDrawable The drawable for the agent image.
 * @property endChatText The text to be displayed for the end chat options.
 * @property onEndChat The callback to be invoked when the end chat button is clicked.
 * @property onUserTranscript The callback to be invoked when the user transcript is requested.
 */
@Deprecated("Will be removed in a future release")
class ChatbarData {
    /**
     * Every field starts null, so merging a fresh instance changes nothing.
     */
    var agentText: String? = null
    var agentImageUrl: String? = null
    var agentDrawable: Drawable? = null
    var endChatText: String? = null
    var onEndChat: (() -> Unit)? = null
    var onUserTranscript: (() -> Unit)? = null

    /**
     * Merges the non-null properties of the given [ChatbarData] into this [ChatbarData].
     *
     * @param data The [ChatbarData] to merge into this [ChatbarData].
     */
    fun merge(data: ChatbarData) {
        // A null field in data never clears the one here; to reset a value, assign it directly.
        // The image URL and drawable are copied independently, so both may be set at once.
        data.agentDrawable?.let {
            this.agentDrawable = it
        }
        data.agentImageUrl?.let {
            this.agentImageUrl = it
        }
        data.agentText?.let {
            this.agentText = it
        }
        data.endChatText?.let {
            this.endChatText = it
        }
        data.onEndChat?.let {
            this.onEndChat = it
        }
        data.onUserTranscript?.let {
            this.onUserTranscript = it
        }
    }

}
