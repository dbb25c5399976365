/*
 * Provides quick reply option views and their holder. internal_getQuickOptionsViewHolder wraps the
 * container from overrideFactory.createContainer in a QuickReplyViewHolder with the given
 * controller. QuickReplyFactory has default methods for the layout info, the container, the
 * inflated item view and the channel image. Defaults therefore needs no body, and a custom factory
 * overrides only what it changes. The provider also holds margin values and an optionsStyleConfig
 * that starts empty.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.daldario.cloud.core.utils.getDrawableResource
import com.daldario.cloud.core.utils.getPx
import com.daldario.cloud.integration.bot.models.QuickOption
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.viewholder.QuickReplyViewHolder
import com.daldario.cloud.ui.viewholder.controllers.UIElementController
import com.daldario.cloud.ui.views.chatelement.ChatElementOptionsAdapter
import com.daldario.cloud.ui.views.chatelement.ChatElementOptionsView

/**
 * Configures the following options elements:
 * 1. Options Display - see [QuickReplyUIProvider.optionsStyleConfig]
 */
@Deprecated(message = "Will be removed in future release")
class QuickReplyUIProvider :
    UIProvider<QuickReplyUIProvider.QuickReplyFactory, ChatElementOptionsAdapter, List<QuickOption>>() {
    var startMargin = getPx(1)
    var optionsMargin = getPx(5)
    var optionsStyleConfig: StyleConfig = StyleConfig.empty()

    /**
     * Allows to override quick options design.
     */
    interface QuickReplyFactory : UIInfoFactory {

        // create inflates info().layoutRes, so overriding info alone changes the inflated item
        // layout.
        override fun info(): ViewInfo {
            return ViewInfo(R.layout.incoming_quick_options, R.id.option_button)
        }

        fun createContainer(context: Context): ChatElementOptionsAdapter {
            return ChatElementOptionsView(context).apply {
                (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    topMargin = getPx(12)
                    leftMargin = getPx(16)
                    rightMargin = getPx(16)
                }
            }
        }

        /**
         * Creates the chat list item view.
         *
         * @param parent ViewGroup ChatList
         * @return View inflated view.
         */
        fun create(context: Context, parent: ViewGroup): View {
            // attachToRoot is false, so the view comes back unattached and parent only supplies
            // its layout params.
            return LayoutInflater.from(context).inflate(info().layoutRes, parent, false)
        }

        /**
         * Should provide the image for the options.
         */
        fun generateDefaultChannelImage(context: Context, channelType: Int): Drawable? {
            // Channel types 1, 3 and 5 each pick a resource name. Any other type, for example 2,
            // passes null to getDrawableResource.
            return getDrawableResource(
                context, when (channelType) {
                    1 -> "R.drawable.email_channel"
                    3 -> "R.drawable.chat_channel"
                    5 -> "R.drawable.call_channel"
                    else -> null
                }
            )
        }

        /**
         * Default implementation of the [QuickReplyFactory]
         */
        open class Defaults : QuickReplyFactory

    }

    override var overrideFactory: QuickReplyFactory = QuickReplyFactory.Defaults()

    fun internal_getQuickOptionsViewHolder(context: Context, uiElementController: UIElementController): QuickReplyViewHolder {
        return QuickReplyViewHolder(overrideFactory.createContainer(context), uiElementController)
    }

}
