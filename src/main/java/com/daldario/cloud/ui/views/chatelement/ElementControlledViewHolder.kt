/*
 * Declares a bindable part of a chat element. update takes untyped data and returns a holder, and
 * clear does nothing by default, so parts with no state may skip it.
 */
package com.daldario.cloud.ui.views.chatelement

import android.view.View
import com.daldario.cloud.ui.viewholder.controllers.UIElementController

/**
 * A part of a chat element's view that binds the element's data and reports through its controller.
 */
@Deprecated("Will be removed in a future release")
interface ElementControlledViewHolder {
    var elementController: UIElementController?
    val view: View?

    fun update(data: Any?): ElementControlledViewHolder

    fun clear() {}
}
