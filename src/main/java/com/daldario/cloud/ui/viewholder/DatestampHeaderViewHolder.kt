/*
 * A list row for day headers; the text comes ready-made in the element's content and is not
 * formatted here.
 */
package com.daldario.cloud.ui.viewholder

import android.view.View
import android.widget.TextView
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.viewholder.base.ChatElementViewHolder
import com.daldario.cloud.ui.viewholder.controllers.UIElementController

/**
 * The date divider of the chat list: shows the header's formatted date in the view R.id.date_separator.
 */
@Suppress("DEPRECATION")
class DatestampHeaderViewHolder(view: View, controller: UIElementController) : ChatElementViewHolder(view, controller) {

    /**
     * Nullable: a layout without that id gives null, and then bind and clear do nothing.
     */
    private val dateView: TextView? = view.findViewById(R.id.date_separator)

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        // Shows the content exactly as given.
        dateView?.text = element.content
    }

    override fun clear() {
        // Cleared to empty text, so a reused row doesn't show the previous date.
        dateView?.text = ""
    }
}
