package com.daldario.cloud.ui.services

import android.net.Uri
import androidx.fragment.app.Fragment
import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.core.utils.EventListener
import com.daldario.cloud.integration.core.FileAttachEventData
import com.daldario.cloud.integration.core.UserEvent

/**
 * Abstract base class for handling file attachments within the chat UI.
 *
 * [AbstractAttachService], and subclasses, are responsible for interacting with a [EventListener] object when
 * a user attaches a file, emitting the appropriate [Event]s.
 *
 * @property fragment The [Fragment] in which the attachment selection occurs.
 * @property eventListenerProvider A lambda that provides access to the [EventListener] interested in the file attach event.
 */
@Deprecated("Will be removed in a future release")
internal abstract class AbstractAttachService(
    val fragment: Fragment,
    val eventListenerProvider: () -> EventListener?
) {

    protected fun fireAttachFileEvent(
        uri: Uri,
        onAttach: () -> Unit = {}
    ) {
        // The listener is looked up on every call, so one set after construction is still reached.
        // If none is available, the event is dropped and onAttach is never handed on, so it cannot
        // run.
        eventListenerProvider()?.let {
            it.handleEvent(
                "user_action",
                UserEvent(
                    action = "file_attach",
                    data = FileAttachEventData(uri, onAttach)
                )
            )
        }
    }
}
