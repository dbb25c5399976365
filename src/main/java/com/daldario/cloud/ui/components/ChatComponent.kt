package com.daldario.cloud.ui.components

import android.view.View
import com.daldario.cloud.core.utils.DispatchContinuation
import com.daldario.cloud.core.utils.Notifiable
import com.daldario.cloud.ui.structure.CmpEvent

/**
 * Interface that defines the basic contract for components that can be embedded in the chat view.
 *
 * Note: This is now deprecated and will be removed in a future release.
 *
 * @param DATA The type of data that the component can be updated with.
 */
@Deprecated("Will be removed in a future release")
interface ChatComponent<DATA> {

    /**
     * The view associated with this component.
     */
    val view: View?
        get() = null

    /**
     * The notifier used to notify the component of events.
     */
    val notifier: Notifiable?
        get() = null

    /**
     * The dispatch continuation associated with this component.
     */
    var noticeDispatcher: DispatchContinuation?
        get() = null
        set(value) {}

    /**
     * Updates the component with the provided [data].
     *
     * @param data The data to update the component with.
     */
    fun update(data: DATA) {}

    /**
     * Default implementation with no-op behavior.
     */
    class Defaults<DATA> : ChatComponent<DATA>

    /**
     * Pauses the component.
     */
    fun pause() {}

    /**
     * Cleans up any resources used by the component.
     */
    fun clear() { /* base implementation is no-op*/
    }

    /**
     * Sets whether the component is enabled or disabled.
     *
     * @param enable `true` to enable the component, `false` to disable it.
     */
    fun enable(enable: Boolean) { /* base implementation is no-op*/
    }

    /**
     * Sets the listener to receive events from the component.
     *
     * @param listener The listener to set.
     */
    fun setListener(listener: ((tag: String, event: CmpEvent) -> Unit)? = null) { /* base implementation is no-op*/
    }
}
