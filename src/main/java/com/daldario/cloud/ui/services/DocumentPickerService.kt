/*
 * Opens the system document picker for the given MIME types and passes the chosen document's Uri
 * to fireAttachFileEvent. A cancelled pick returns null and attaches nothing.
 */
package com.daldario.cloud.ui.services

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.daldario.cloud.core.utils.EventListener

/**
 * Document picker implementation that fires an attach event for the picked document
 */
@Deprecated("Will be removed in a future release")
internal class DocumentPickerService(
    fragment: Fragment,
    eventListenerProvider: (() -> EventListener)
) : AbstractAttachService(fragment, eventListenerProvider), DocumentPicker {

    private var documentPicker: ActivityResultLauncher<Array<String>> = fragment
        .registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            uri?.let {
                fireAttachFileEvent(it)
            }
        }

    override fun pickDocument(fileTypes: Array<String>) {
        // With no types the picker is not launched, so the call does nothing and no event follows.
        if (fileTypes.isEmpty()) {
            return
        }
        documentPicker.launch(fileTypes)
    }
}
