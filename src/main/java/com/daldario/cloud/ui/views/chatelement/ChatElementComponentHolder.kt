/*
 * Passes each call on to its part holders in list order. Setting elementController sets it on
 * every part, update hands the same data to each part, and clear clears each one. update returns
 * this holder, so calls can be chained.
 */
package com.daldario.cloud.ui.views.chatelement

import android.view.View
import com.daldario.cloud.ui.viewholder.controllers.UIElementController

/**
 * A chat element's whole view with the holders of its parts; binding, the controller and clearing
 * reach every part.
 */
@Deprecated("Will be removed in a future release")
open class ChatElementComponentHolder(
    override val view: View,
    private val holders: List<ElementControlledViewHolder>,
) : ElementControlledViewHolder {

    override var elementController: UIElementController? = null
        set(value) {
            field = value
            holders.forEach { it.elementController = value }
        }

    override fun update(data: Any?): ChatElementComponentHolder = apply {
        holders.forEach { it.update(data) }
    }

    override fun clear() {
        holders.forEach { it.clear() }
    }
}
