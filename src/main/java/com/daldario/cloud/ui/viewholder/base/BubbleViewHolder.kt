package com.daldario.cloud.ui.viewholder.base

import android.view.View
import androidx.annotation.CallSuper
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import com.daldario.cloud.ui.structure.configuration.TimestampStyle
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.viewholder.controllers.UIElementController
import com.daldario.cloud.ui.views.adapters.ElementContentAdapter

/**
 * BubbleViewHolder
 *
 * An abstract implementation of [ChatElementViewHolder] that defines how to handle the text content of messages
 * based on [ElementContentAdapter].
 *
 * @constructor
 *
 * @param itemView
 * @param controller
 * @param bubbleText
 */
@Deprecated(message = "Will be removed in a future release")
abstract class BubbleViewHolder(
    itemView: View,
    controller: UIElementController,
    val bubbleText: ElementContentAdapter? = null
): ChatElementViewHolder(itemView, controller) {

    /**
     * Subclass overrides of setDefaultStyles run here, before the subclass's own properties are
     * initialized.
     */
    init {
        setDefaultStyles(controller.getTextStyleConfig(), controller.getTimestampStyle())
    }

    /**
     * Bind
     *
     * Attaches a [ChatElement] and its [position] to the view holder.
     *
     * @param element
     * @param position
     * @param lastUnremovablePosition
     */
    @CallSuper
    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        // Defaults are reapplied on every bind, so each element starts from the controller's
        // current styles. Overrides of bind must call super to keep this.
        setDefaultStyles(controller.getTextStyleConfig(), controller.getTimestampStyle())
    }

    /**
     * Set Default Styles
     *
     * Defines the default styling for [bubbleText].
     *
     * @param styleConfig
     * @param timestampStyle
     */
    @CallSuper
    protected open fun setDefaultStyles(styleConfig: StyleConfig, timestampStyle: TimestampStyle) {
        // Does nothing when bubbleText is null, which is the constructor default.
        bubbleText?.setDefaultStyle(styleConfig, timestampStyle)
    }
}
