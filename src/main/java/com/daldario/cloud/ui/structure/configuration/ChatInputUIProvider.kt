package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import com.daldario.cloud.ui.views.autocomplete.CustomedAutocompleteUIConfig

/**
 * Gives the configuration of the chat's text input.
 */
class ChatInputUIProvider(context: Context) {
    var uiConfig = CustomedAutocompleteUIConfig(context)
}
