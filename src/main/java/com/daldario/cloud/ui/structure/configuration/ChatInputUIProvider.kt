/*
 * Holds one replaceable input configuration per provider, which starts as a ChatInputUIConfig
 * built from the context.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import com.daldario.cloud.ui.views.autocomplete.AutocompleteViewUIConfig
import com.daldario.cloud.ui.views.autocomplete.ChatInputUIConfig

/**
 * Gives the configuration of the chat's text input; the input view takes it as its uiConfig and
 * hands it on to its text field.
 */
class ChatInputUIProvider(context: Context) {
    /**
     * Typed as the general AutocompleteViewUIConfig, so any subclass may be assigned in its place.
     */
    var uiConfig: AutocompleteViewUIConfig = ChatInputUIConfig(context)
}
