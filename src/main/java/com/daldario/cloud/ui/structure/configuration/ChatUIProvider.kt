/*
 * Builds the chat screen's providers once per context and keeps them together, so all views of one
 * screen share the same configs.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context

/**
 * Holds every UI provider of the chat screen; the handler styles them from the deployment's
 * settings and the views are made through them.
 */
class ChatUIProvider(context: Context) {
    val datestampUIProvider = DatestampUIProvider(context)
    val timestampUIProvider = TimestampUIProvider(context)
    /**
     * Takes the date and time providers declared above, so they must be initialized first; element
     * views then share those configs.
     */
    val chatElementsUIProvider = ChatElementsUIProvider(context, datestampUIProvider, timestampUIProvider)
    /**
     * Starts empty, so text keeps its own style until a configured StyleConfig replaces it.
     */
    var textStyleConfig: StyleConfig = StyleConfig.empty()
    val conversationDisconnectUIProvider = ChatBottomButtonUIProvider()
    val noAvailableChatUIProvider = NoAvailableChatUIProvider()
    val progressSpinnerUIProvider = ProgressSpinnerUIProvider()
    val chatInputUIProvider = ChatInputUIProvider(context)
}
