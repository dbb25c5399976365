/*
 * Puts system-message text into a SystemMessageAdapter after a shared formatter has added link
 * spans, and reports taps to the controller as user actions tied to the element's statement.
 */
package com.daldario.cloud.ui.viewholder

import android.text.SpannableStringBuilder
import com.daldario.cloud.integration.core.IncomingElementEvent
import com.daldario.cloud.ui.structure.configuration.SystemMessageAdapter
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.viewholder.base.ChatElementViewHolder
import com.daldario.cloud.ui.viewholder.controllers.UIElementController
import com.daldario.cloud.ui.views.formatter.UrlFormatter

/**
 * A system message row; its links (web, e-mail, phone) go to the controller as "link_clicked" when tapped.
 */
@Suppress("DEPRECATION")
class DividedSystemMessageViewHolder(
    private val messageView: SystemMessageAdapter,
    controller: UIElementController
) : ChatElementViewHolder(messageView.view, controller) {

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        // A mutable builder lets the formatter add spans; the callback passes the tapped url along
        // with the element's statement.
        messageView.setText(SpannableStringBuilder(element.text).also { urlFormatter.applyFormat(it) }) { url ->
            controller.handleEvent("user_action", IncomingElementEvent(element.chatStatement, "link_clicked", url))
        }
    }

    override fun clear() {
        // Reset is delegated to the message view before the row is reused.
        messageView.clear()
    }

    private companion object {
        /**
         * One formatter is shared by every instance and created once in the companion.
         */
        val urlFormatter = UrlFormatter()
    }
}
