/*
 * Adapts a ChatElementComponentHolder to the list's view holder type by forwarding bind and clear
 * to it.
 */
package com.daldario.cloud.ui.viewholder

import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.viewholder.base.ChatElementViewHolder
import com.daldario.cloud.ui.viewholder.controllers.UIElementController
import com.daldario.cloud.ui.views.chatelement.ChatElementComponentHolder

/**
 * A message bubble row: the component holder shows the element and reports to the controller.
 */
@Suppress("DEPRECATION")
class ChatBubbleComponentViewHolder(
    private val holder: ChatElementComponentHolder,
    controller: UIElementController
) : ChatElementViewHolder(holder.view, controller) {

    init {
        // Set once at construction, so the component holder can report to the controller from its
        // first update.
        holder.elementController = controller
    }

    /**
     * Only the element is passed on; position and lastUnremovablePosition are ignored.
     */
    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        holder.update(element)
    }

    override fun clear() {
        // Reset is left entirely to the component holder before the row is reused.
        holder.clear()
    }
}
