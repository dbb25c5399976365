package com.daldario.cloud.ui.viewholder.base

import android.text.SpannableString
import android.view.View
import com.daldario.cloud.core.utils.getStringResource
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.viewholder.controllers.UIElementController

/**
 * Chat Element View Holder
 *
 * The abstract base class for all [ChatElement] view holders.
 *
 * @constructor
 *
 * @param itemView
 * @param controller
 */
@Deprecated(message = "Will be removed in a future release")
abstract class ChatElementViewHolder(
    itemView: View,
    protected val controller: UIElementController,
): ChatComponentViewHolder(itemView) {

    /**
     * Bind
     *
     * Attaches a [ChatElement] and its [position] to the view holder.
     *
     * @param element
     * @param position
     * @param lastUnremovablePosition
     */
    abstract fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int)

    /**
     * Get Invalid Response Replacement
     *
     * Retrieves the string used to indicate when a response message cannot be resolved.
     *
     * @return the configured replacement text, or the default error response text
     */
    protected fun getInvalidResponseReplacement(): SpannableString {
        // A missing string resource becomes an empty string, so the fallback passed on is never
        // null.
        val errorResponse = itemView.context.getStringResource(R.string.error_response)?.toString() ?: ""
        // The controller is asked for the "custom_no_answer_text" value, with the error text as
        // the default (also when it answers null). The result is wrapped so callers can add spans.
        return SpannableString(controller.provide(
            "custom_no_answer_text",
            errorResponse
        ) ?: errorResponse)
    }
}
