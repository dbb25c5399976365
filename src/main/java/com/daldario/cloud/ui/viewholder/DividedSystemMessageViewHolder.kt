package com.daldario.cloud.ui.viewholder

import android.text.SpannableString
import com.daldario.cloud.integration.core.IncomingElementEvent
import com.daldario.cloud.ui.structure.configuration.SystemMessageAdapter
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.viewholder.base.ChatElementViewHolder
import com.daldario.cloud.ui.viewholder.controllers.UIElementController

/**
 * A system message row; a tapped link goes to the controller as "link_clicked".
 */
@Suppress("DEPRECATION")
class DividedSystemMessageViewHolder(
    private val messageView: SystemMessageAdapter,
    controller: UIElementController
) : ChatElementViewHolder(messageView.view, controller) {

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        messageView.setText(SpannableString(element.text)) { url ->
            controller.handleEvent("user_action", IncomingElementEvent(element.chatStatement, "link_clicked", url))
        }
    }

    override fun clear() {
        messageView.clear()
    }
}
