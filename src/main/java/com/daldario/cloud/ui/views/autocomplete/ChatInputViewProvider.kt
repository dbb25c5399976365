/*
 * Declares the chat input component on top of ChatComponent<ChatInputData>. Callbacks go out
 * through listener, inputListener and onSend. The look comes in through uiConfig and the factories
 * that make the send component and the attached file's card. Two switches turn file and media
 * upload on or off. Beyond these properties it adds updateUI and restates view, notifier and clear
 * from ChatComponent.
 */
package com.daldario.cloud.ui.views.autocomplete

import android.content.Context
import android.graphics.Rect
import android.view.View
import com.daldario.cloud.core.utils.Notifiable
import com.daldario.cloud.ui.components.ChatComponent
import com.daldario.cloud.ui.structure.configuration.FilePreviewCardUIProvider
import com.daldario.cloud.ui.structure.configuration.SendCmpUIProvider

/**
 * The chat input component: text field, send, upload buttons and the attached file's card.
 */
interface ChatInputViewProvider : ChatComponent<ChatInputData> {
    var listener: AutocompleteListener?
    var inputListener: InputViewListener?
    val vContext: Context
    var uiConfig: AutocompleteViewUIConfig
    var sendCmpFactory: SendCmpUIProvider.SendCmpUIProviderFactory?
    var filePreviewCardCmpFactory: FilePreviewCardUIProvider.FilePreviewCardUIProviderFactory?
    var onSend: ((CharSequence) -> Unit)?
    var visibleRect: Rect
    var isFileUploadEnabled: Boolean
    var isMediaUploadEnabled: Boolean
    override val view: View
    override val notifier: Notifiable

    fun updateUI()
    override fun clear()
}
