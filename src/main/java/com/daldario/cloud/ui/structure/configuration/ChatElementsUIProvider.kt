/*
 * Groups the providers for each kind of chat element, where incoming and outgoing elements share
 * one TimestampUIProvider while the system, divided system and datestamp providers stand alone.
 * The factory only describes the waiting-progress layout, and getProgressViewHolder wraps a given
 * view in a ProgressViewHolder.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import android.view.View

import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.viewholder.ProgressViewHolder
import com.daldario.cloud.ui.viewholder.base.ChatComponentViewHolder

@Deprecated(message = "Will be removed in future release")
class ChatElementsUIProvider(
        context: Context,
        private val datestampUIProvider: DatestampUIProvider = DatestampUIProvider(context),
        timestampUIProvider: TimestampUIProvider = TimestampUIProvider(context)) : UIProvider<ChatElementsUIProvider.ChatElementsFactory, Unit, Unit>() {

    /**
     * Incoming and outgoing providers receive the same timestampUIProvider instance, whether it
     * was passed in or created by default.
     */
    val incomingUIProvider: IncomingElementUIProvider = IncomingElementUIProvider(context, timestampUIProvider)
    val outgoingUIProvider: OutgoingElementUIProvider = OutgoingElementUIProvider(context, timestampUIProvider)
    val systemUIProvider: SystemElementUIProvider = SystemElementUIProvider(context)
    val dividedSystemUIProvider: DividedSystemElementUIProvider = DividedSystemElementUIProvider(context)

    override var overrideFactory: ChatElementsFactory = ChatElementsFactory.Defaults()

    interface ChatElementsFactory {

        // Default layout for the waiting-progress item, which a custom factory can override.
        fun waitingProgressInfo(): ViewInfo {
            return ViewInfo(layoutRes = R.layout.progress_item_viewholder)
        }

        class Defaults : ChatElementsFactory
    }

    @JvmName("internal_getDatestampUIProvider")
    internal fun getDatestampUIProvider() = datestampUIProvider

    @JvmName("internal_getProgressViewHolder")
    internal fun getProgressViewHolder(view: View): ChatComponentViewHolder {
        return ProgressViewHolder(view)
    }
}
