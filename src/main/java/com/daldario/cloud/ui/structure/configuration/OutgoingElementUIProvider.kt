/*
 * Builds view holders for outgoing chat bubbles. internal_getOutgoingViewHolder asks
 * injectCustomOutgoingBubble for a component holder. That holder takes its bubble content from
 * internal_getBubbleContentHolder, which gets an adapter from overrideFactory and runs it through
 * the inherited configure. The baseConfig set in init applies timestamp defaults and the SDK
 * outgoing customization. Subclasses can replace the bubble content step because it is open.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context

import com.daldario.cloud.ui.structure.elements.ContentChatElement
import com.daldario.cloud.ui.structure.elements.OutgoingElementModel
import com.daldario.cloud.ui.viewholder.ChatBubbleComponentViewHolder
import com.daldario.cloud.ui.viewholder.base.ChatElementViewHolder
import com.daldario.cloud.ui.viewholder.controllers.UIElementController
import com.daldario.cloud.ui.views.adapters.BubbleContentUIAdapter
import com.daldario.cloud.ui.views.chatelement.BubbleContentAdapter
import com.daldario.cloud.ui.views.chatelement.BubbleContentHolder
import com.daldario.cloud.ui.views.chatelement.BubbleFactory
import com.daldario.cloud.ui.views.chatelement.ChatElementComponentHolder
import com.daldario.cloud.ui.views.chatelement.ChatElementView

@Deprecated(message = "Will be removed in future release")
open class OutgoingElementUIProvider(context: Context, internal val timestampUIProvider: TimestampUIProvider = TimestampUIProvider(context)):
        UIProvider<OutgoingElementUIProvider.OutgoingFactory, BubbleContentUIAdapter, OutgoingElementModel>() {

    /**
     * Helps to customize the outgoing chat element popularly called a bubble.
     */
    interface OutgoingFactory {
        fun createOutgoing (context: Context) : BubbleContentAdapter
    }

    /**
     * Defaults to the same BubbleFactory whose outgoing customization baseConfig applies.
     * Assigning another factory changes the adapter source that internal_getBubbleContentHolder
     * uses.
     */
    override var overrideFactory: OutgoingFactory = BubbleFactory

    init {
        baseConfig = { adapter ->
            BubbleFactory.applySDKOutgoingCustomization(adapter.setDefaults(timestampUIProvider = timestampUIProvider))
        }
    }

    fun internal_getOutgoingViewHolder(context: Context, controller: UIElementController): ChatElementViewHolder {
        return ChatBubbleComponentViewHolder(injectCustomOutgoingBubble(context), controller)
    }

    /**
     * dataElement defaults to null and the shown caller omits it, so build receives null. The as
     * cast throws ClassCastException if build returns anything other than a
     * ChatElementComponentHolder.
     */
    private fun injectCustomOutgoingBubble(context: Context, dataElement: ContentChatElement? = null): ChatElementComponentHolder {
        return ChatElementView.OutgoingBuilder().bubbleView(internal_getBubbleContentHolder(context))
            .prepareHolders(context).build(dataElement) as ChatElementComponentHolder
    }

    internal open fun internal_getBubbleContentHolder (context: Context) = BubbleContentHolder(
        configure(overrideFactory.createOutgoing(context)) as BubbleContentAdapter
    )

}
