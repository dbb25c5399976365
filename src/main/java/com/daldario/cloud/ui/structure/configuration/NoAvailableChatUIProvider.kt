/*
 * Provides the no-available-chat view. The default factory builds a NoAvailableChatView through
 * the interface's default create and assigns this provider's shared noAvailableChatConfig to it.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context

import com.daldario.cloud.ui.views.NoAvailableChatView
import com.daldario.cloud.ui.views.NoAvailableChatViewProvider

@Deprecated("Will be removed in future release")
class NoAvailableChatUIProvider : UIProvider<NoAvailableChatUIProvider.NoAvailableChatUIProviderFactory, Unit, Unit>() {

    val noAvailableChatConfig = NoAvailableChatConfig()

    /**
     * A replacement factory loses this config assignment unless it sets uiConfig itself.
     */
    override var overrideFactory: NoAvailableChatUIProviderFactory = object : NoAvailableChatUIProviderFactory {
        override fun create(context: Context) =
            super.create(context).apply {
                uiConfig = noAvailableChatConfig
            }
    }

    interface NoAvailableChatUIProviderFactory {

        fun create(context: Context): NoAvailableChatViewProvider = NoAvailableChatView(context)
    }
}
