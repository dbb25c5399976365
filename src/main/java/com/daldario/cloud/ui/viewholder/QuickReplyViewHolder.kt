/*
 * Binds a quick-reply chat element to an options container. Each bind converts the element's
 * QuickReplyOption list to QuickOption items and installs a new QuickOptionsAdapter with the
 * statement, the quick-reply UI provider, the controller and the markdown flag. The two extension
 * functions convert between the two option models in both directions.
 */
package com.daldario.cloud.ui.viewholder

import com.daldario.cloud.core.model.QuickReplyOption
import com.daldario.cloud.integration.bot.models.QuickOption
import com.daldario.cloud.ui.adapter.QuickOptionsAdapter
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.structure.elements.QuickReplyChatElement
import com.daldario.cloud.ui.viewholder.base.ChatElementViewHolder
import com.daldario.cloud.ui.viewholder.controllers.UIElementController
import com.daldario.cloud.ui.views.chatelement.ChatElementOptionsAdapter

/**
 * The quick replies of a statement as option chips; a pick goes to the controller as a
 * "quick_option_selection".
 */
@Suppress("DEPRECATION")
class QuickReplyViewHolder(
    private val container: ChatElementOptionsAdapter,
    controller: UIElementController
) : ChatElementViewHolder(container.view, controller) {

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        // Any other element type returns here and leaves the container as it was.
        val quickReplies = (element as? QuickReplyChatElement)?.quickReplies ?: return
        container.setOptionsAdapter(
            QuickOptionsAdapter(
                quickReplies.map { it.toQuickOption() },
                element.chatStatement,
                controller.elementUIProvider.incomingUIProvider.quickReplyUIProvider,
                controller,
                element.markdownEnabled
            )
        )
    }

    override fun clear() {
        container.clear()
    }
}

/**
 * The payload is not a constructor argument, so it is set on the new object afterwards.
 */
private fun QuickReplyOption.toQuickOption(): QuickOption =
    QuickOption(text, type, "").also { it.payload = payload }

/**
 * A null text becomes an empty string on the way back.
 */
fun QuickOption.toQuickReplyOption(): QuickReplyOption = QuickReplyOption(text ?: "", payload, quickReplyType)
