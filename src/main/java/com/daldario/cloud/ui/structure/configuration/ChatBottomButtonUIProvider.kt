/*
 * Supplies the bottom chat button view; the default factory builds a ChatBottomButtonView and
 * assigns it this provider's customViewConfig.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context

import com.daldario.cloud.ui.views.ChatBottomButtonView
import com.daldario.cloud.ui.views.ChatBottomButtonViewProvider

@Deprecated(message = "Will be removed in future release")
class ChatBottomButtonUIProvider : UIProvider<ChatBottomButtonUIProvider.CustomViewUIProviderFactory, Unit, Unit>() {

    val customViewConfig = CustomViewConfig()

    interface CustomViewUIProviderFactory {

        fun create(context: Context): ChatBottomButtonViewProvider {
            return ChatBottomButtonView(context)
        }
    }

    override var overrideFactory: CustomViewUIProviderFactory = object : CustomViewUIProviderFactory {
        override fun create(context: Context): ChatBottomButtonViewProvider {
            // A replacement overrideFactory that relies only on the interface's default create
            // skips this assignment, so the view's uiConfig is not set by this provider.
            return super.create(context).apply {
                uiConfig = customViewConfig
            }
        }
    }
}
