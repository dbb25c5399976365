/*
 * Builds view holders for incoming chat bubbles. Construction sets a base configuration that
 * applies timestamp defaults and SDK incoming customization. It also sets a customize step that
 * styles persistent options. internal_getIncomingViewHolder asks overrideFactory for an extended
 * adapter and passes it through the readmore provider and the inherited configure. It then wraps
 * the adapter in a bubble holder and assembles a ChatElementView from the builder's holders.
 * Finally it wraps that result with the controller.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context

import com.daldario.cloud.ui.structure.elements.ContentChatElement
import com.daldario.cloud.ui.structure.elements.IncomingElementModel
import com.daldario.cloud.ui.viewholder.ChatBubbleComponentViewHolder
import com.daldario.cloud.ui.viewholder.base.ChatElementViewHolder
import com.daldario.cloud.ui.viewholder.controllers.UIElementController
import com.daldario.cloud.ui.views.adapters.BubbleContentUIAdapter
import com.daldario.cloud.ui.views.adapters.ExtendedBubbleContentUIAdapter
import com.daldario.cloud.ui.views.adapters.ReadmoreAdapter
import com.daldario.cloud.ui.views.chatelement.BubbleContentAdapter
import com.daldario.cloud.ui.views.chatelement.BubbleFactory
import com.daldario.cloud.ui.views.chatelement.ChatElementComponentHolder
import com.daldario.cloud.ui.views.chatelement.ChatElementView
import com.daldario.cloud.ui.views.chatelement.ExtendedBubbleContentAdapter
import com.daldario.cloud.ui.views.chatelement.ExtendedBubbleContentHolder

@Deprecated("Will be removed in future release")
class IncomingElementUIProvider(context: Context, private val timestampUIProvider: TimestampUIProvider = TimestampUIProvider(context)):
    UIProvider<IncomingElementUIProvider.IncomingBubbleFactory, BubbleContentUIAdapter, IncomingElementModel>() {

    val persistentOptionsUIProvider = PersistentOptionsUIProvider()
    val quickReplyUIProvider = QuickReplyUIProvider()
    val readmoreUIProvider = ReadmoreUIProvider(context)
    internal val carouselUIProvider = CarouselUIProvider()

    init {
        // Defaults from timestampUIProvider are applied first, and the SDK incoming customization
        // then receives that result.
        baseConfig = {
            BubbleFactory.applySDKIncomingCustomization(it.setDefaults(timestampUIProvider))
        }
    }

    /**
     * Always returns base unchanged, and persistent-options styling runs only as a side effect. A
     * null model or an empty options list skips it. A list with one option triggers it, passing
     * base when base is an ExtendedBubbleContentUIAdapter and null otherwise.
     */
    override var customize: ((BubbleContentUIAdapter, IncomingElementModel?) -> BubbleContentUIAdapter)? =
        {
            base, value ->
                value?.elemPersistentOptions?.let {
                    if(it.isNotEmpty()) it else null
                }?.let {
                    persistentOptionsUIProvider.contentStyleConfig(base as? ExtendedBubbleContentUIAdapter)
                }

                base

    }

    override var overrideFactory: IncomingBubbleFactory = BubbleFactory

    fun internal_getIncomingViewHolder(context: Context, controller: UIElementController): ChatElementViewHolder {
        return ChatBubbleComponentViewHolder(injectCustomIncomingElement(context),controller)
    }

    interface IncomingBubbleFactory {
        fun createIncoming(context: Context): BubbleContentAdapter
        fun createExtendedIncoming(context: Context): ExtendedBubbleContentAdapter
    }

    private fun injectCustomIncomingElement(context: Context, dataElement: ContentChatElement? = null): ChatElementComponentHolder {
        val builder = ChatElementView.IncomingBuilder()
        // The factory's extended adapter must also be a ReadmoreAdapter, and configure must return
        // an ExtendedBubbleContentAdapter, or the casts below throw.
        val adapter = overrideFactory.createExtendedIncoming(context)
        // adjust the readmore behavior of the incoming content
        readmoreUIProvider.configure(adapter as ReadmoreAdapter)
        builder.bubbleView(internal_getIncomingBubbleHolder(configure(adapter) as ExtendedBubbleContentAdapter))

        builder.prepareHolders(context)
        // reuse the builder's view if present, otherwise create a new one
        val view = (builder.chatElementView as? ChatElementView)
            ?: ChatElementView(context)
        // Entries whose holder is null are skipped. dataElement is always null here, since the
        // only caller passes none.
        builder.holders.forEach { data ->
            data.holder?.let { holder ->
                builder.applyHolder(view, holder, data.id, dataElement)
            }
        }
        // Asks for a new layout pass because holders were applied after the view was obtained.
        view.requestLayout()
        return builder.customizeDisplay(view)
    }

    fun internal_getIncomingBubbleHolder(bubbleContentAdapter: BubbleContentAdapter): ExtendedBubbleContentHolder {
        return ExtendedBubbleContentHolder(bubbleContentAdapter)
    }
}
