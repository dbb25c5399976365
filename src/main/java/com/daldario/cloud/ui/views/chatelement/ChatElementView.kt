/*
 * Provides a vertical, full-width column that a Builder fills. prepareHolders must run first to
 * make the view. build then adds each part's view and binds the element, and customizeDisplay
 * wraps the view and its parts in a ChatElementComponentHolder. A Builder keeps one view across
 * builds.
 */
package com.daldario.cloud.ui.views.chatelement

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.daldario.cloud.ui.structure.elements.ContentChatElement

/**
 * The view of one chat element: its parts (the bubble) stacked in a column. The builders put the
 * parts' views in and hand back the [ChatElementComponentHolder] that binds them.
 */
@Deprecated("Will be removed in a future release")
open class ChatElementView(context: Context) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    class HolderEntry(val id: Int, val holder: ElementControlledViewHolder?)

    abstract class Builder {
        var chatElementView: ChatElementView? = null
            private set
        private var bubbleHolder: ElementControlledViewHolder? = null

        /**
         * Only the bubble entry exists; its holder is null until bubbleView is called, and build
         * skips null holders.
         */
        val holders: List<HolderEntry>
            get() = listOf(HolderEntry(BubbleViewId, bubbleHolder))

        fun bubbleView(holder: ElementControlledViewHolder): Builder = apply { bubbleHolder = holder }

        fun prepareHolders(context: Context): Builder = apply {
            // Keeps an existing view, so calling it again does not replace the view the parts were
            // added to.
            if (chatElementView == null) chatElementView = ChatElementView(context)
        }

        /**
         * Adds the part's view to [view] and binds [element] to it when one is given.
         */
        fun applyHolder(view: ChatElementView, holder: ElementControlledViewHolder, id: Int, element: ContentChatElement?) {
            // A View can have only one parent, so the part is detached from any former parent
            // first; otherwise addView would throw.
            holder.view?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                view.addView(it)
            }
            element?.let { holder.update(it) }
        }

        open fun customizeDisplay(view: ChatElementView): ChatElementComponentHolder =
            ChatElementComponentHolder(view, holders.mapNotNull { it.holder })

        fun build(element: ContentChatElement?): Any {
            val view = chatElementView ?: throw IllegalStateException("prepareHolders must run before build")
            holders.forEach { entry -> entry.holder?.let { applyHolder(view, it, entry.id, element) } }
            return customizeDisplay(view)
        }
    }

    class IncomingBuilder : Builder()

    class OutgoingBuilder : Builder()

    companion object {
        const val BubbleViewId = 1
    }
}
