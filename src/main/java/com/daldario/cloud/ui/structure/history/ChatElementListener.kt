package com.daldario.cloud.ui.structure.history

import com.daldario.cloud.ui.structure.elements.StorableChatElement

/**
 * A listener that would be notified about new [StorableChatElement]s
 */
@Deprecated(message = "Will be removed in future release")
interface ChatElementListener : HistoryLoader, InterceptElement {

    /**
     * Called when there are new [StorableChatElement]s.
     *
     * @param items a new items.
     */
    fun onReceive(items: List<StorableChatElement>) {}

    /**
     * Called when [StorableChatElement] were deleted.
     *
     * @param id id of the item that was deleted.
     */
    fun onRemove(id: String) {}

    /**
     * Called when [StorableChatElement] were updated.
     *
     * @param id id of the item that was updated.
     * @param item updated item.
     */
    fun onUpdate(id: String, item: StorableChatElement) {}

    /**
     * Empty realisation for ChatElementListener functions.
     */
    open class Defaults : ChatElementListener
}
