/*
 * Holds the chat input's look in plain mutable fields, each with a default set when the config is
 * built from a context. Both upload icons start shown, their drawables are loaded from the UI
 * library's resources, and the send component gets a fresh SendUIConfig.
 */
package com.daldario.cloud.ui.views.autocomplete

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.components.SendUIConfig

/**
 * The look of an input view with autocomplete.
 */
open class AutocompleteViewUIConfig(context: Context) : CustomedAutocompleteUIConfig(context)

/**
 * The look of the chat input: the upload icons and the send component.
 */
open class ChatInputUIConfig(context: Context) : AutocompleteViewUIConfig(context) {
    var showFileUploadIcon: Boolean? = true
    var fileUploadIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.file_selector_icon_file)
    var showMediaUploadIcon: Boolean? = true
    var mediaUploadIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.file_selector_icon_media)
    var sendCmpUIConfig: SendUIConfig? = SendUIConfig(context)
}
