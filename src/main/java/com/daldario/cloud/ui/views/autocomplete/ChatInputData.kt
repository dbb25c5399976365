/*
 * Mutable settings holder for the chat input, which the caller fills one field at a time.
 */
package com.daldario.cloud.ui.views.autocomplete

import androidx.lifecycle.LiveData
import com.daldario.cloud.integration.messenger.attachment.UploadableFile
import com.daldario.cloud.ui.structure.providers.AutocompleteProvider
import java.util.Locale

/**
 * What the chat input shows and allows; a bare instance resets it to empty and disabled.
 */
class ChatInputData {
    /**
     * Holds only the idle hint, which is null by default.
     */
    class InputHints(var idleHint: String? = null)

    var autocompleteProvider: AutocompleteProvider? = null
    var inputHints = InputHints()
    var attachButtonContentDescription: String? = null
    var attachMediaButtonContentDescription: String? = null
    var sendButtonContentDescription: String? = null
    var activeComponentLanguage: Locale? = null
    /**
     * A null here means there is no preview source, while a null value inside the LiveData means
     * there is no file to show.
     */
    var filePreviewCardData: LiveData<UploadableFile?>? = null
    var uploadFileEnabled = false
    var uploadMediaEnabled = false
    var inputEnabled = false
    var autocompleteEnabled = false
    var typingMonitoringEnabled = false
    var onSend: ((CharSequence) -> Unit)? = null
}
