/*
 * Creates the bubble content adapters for incoming and outgoing chat elements and applies the
 * SDK's default look to them. The create methods only build plain views. The look is applied
 * separately through the two internal customization methods, which return the same adapter they
 * receive. Incoming and outgoing settings mirror each other: margins, alignment and status margins
 * are swapped between start and end, and each side uses its own colors, background and
 * accessibility ids.
 */
package com.daldario.cloud.ui.views.chatelement

import android.content.Context
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.daldario.cloud.core.utils.getPx
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.structure.configuration.IncomingElementUIProvider
import com.daldario.cloud.ui.structure.configuration.OutgoingElementUIProvider
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import com.daldario.cloud.ui.views.adapters.BubbleContentUIAdapter

/**
 * SDK implementation of [IncomingElementUIProvider.IncomingBubbleFactory] and [OutgoingElementUIProvider.OutgoingFactory]
 * that creates the bubble content adapters and applies the SDK's default customization to them.
 */
public object BubbleFactory : IncomingElementUIProvider.IncomingBubbleFactory, OutgoingElementUIProvider.OutgoingFactory {
    /**
     * Mutates the adapter in place and returns it, so the call can wrap the result of
     * createIncoming.
     */
    internal fun applySDKIncomingCustomization(adapter: BubbleContentUIAdapter): BubbleContentUIAdapter {
        return adapter.apply {
            setAccessibilityIds(R.id.agent_message, R.id.agent_time)
            adaptSelectableText = true

            // Text size 16 with the incoming text color. The link color below reuses the same
            // color, so links do not stand out by color.
            textStyle =
                StyleConfig(
                    16,
                    ContextCompat.getColor(adapter.uiContext, R.color.incoming_text),
                )
            uiBackground = ContextCompat.getDrawable(adapter.uiContext, R.drawable.incoming_back)
            setBubblePadding(0, 0, 0, 0)
            // The first value passed through getPx is 16 and the third is 86, which is the reverse
            // of the outgoing bubble.
            setMargins(16.getPx(), 0, 86.getPx(), 0)
            setTextPadding(12.getPx(), 12.getPx(), 12.getPx(), 17.getPx())
            setComponentAlignment(Gravity.START or Gravity.BOTTOM)
            setStatusIconConfig(R.style.chat_textview_status_icon_style)
            setStatusbarComponentsAlignment(Gravity.START)
            setStatusMargins(12.getPx(), 0, 0, 0)
            // Incoming bubbles turn off the status view, while the outgoing method turns on its
            // status bar instead.
            enableStatusView(false)
            setLinkTextColor(ContextCompat.getColor(adapter.uiContext, R.color.incoming_text))
            // Only extended adapters have a text background, and it is cleared here.
            if (adapter is ExtendedBubbleContentAdapter) {
                adapter.textBackground = null
            }
        }
    }

    /**
     * Same pattern as the incoming method, with start and end swapped and the outgoing colors,
     * background and accessibility ids.
     */
    internal fun applySDKOutgoingCustomization(adapter: BubbleContentUIAdapter): BubbleContentUIAdapter {
        return adapter.apply {
            setAccessibilityIds(R.id.user_message, R.id.user_time)
            adaptSelectableText = true

            textStyle = StyleConfig(16, ContextCompat.getColor(adapter.uiContext, R.color.outgoing_text))
            // Outgoing bubbles get no avatar.
            avatar = null
            uiBackground = ContextCompat.getDrawable(adapter.uiContext, R.drawable.outgoing_back)
            setBubblePadding(0, 0, 0, 0)
            setTextPadding(12.getPx(), 12.getPx(), 12.getPx(), 17.getPx())
            setStatusIconConfig(R.style.chat_textview_status_icon_style)
            setStatusbarComponentsAlignment(Gravity.END)
            setStatusMargins(0, 0, 12.getPx(), 0)
            // The values are 86 and 16, the mirror of the incoming margins.
            setMargins(86.getPx(), 0, 16.getPx(), 0)
            setComponentAlignment(Gravity.END or Gravity.BOTTOM)
            // Enables the status bar, which BubbleContentHolder may disable again when the
            // timestamp feature is off.
            enableStatusbar(true)
            setLinkTextColor(ContextCompat.getColor(adapter.uiContext, R.color.outgoing_text))
        }
    }

    /**
     * Creates the adapter that represents an incoming chat element from the agent
     */
    override fun createIncoming(context: Context): BubbleContentView {
        // Returns an uncustomized view. Styling comes from applySDKIncomingCustomization.
        return BubbleContentView(context)
    }

    /**
     * Creates the extended adapter that represents an incoming chat element
     */
    override fun createExtendedIncoming(context: Context): ExtendedBubbleContentAdapter {
        return ExtendedBubbleContentView(context)
    }

    /**
     * Creates the adapter that represents an outgoing chat element
     */
    override fun createOutgoing(context: Context): BubbleContentView {
        // Uses the same view class as the incoming bubble. Only the customization makes the two
        // sides differ.
        return BubbleContentView(context)
    }
}
