/*
 * Supplies progress spinner views: the default factory builds a ProgressSpinnerView through the
 * interface's default create, then passes it this provider's single progressSpinnerConfig.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context

import com.daldario.cloud.ui.views.ProgressSpinnerView
import com.daldario.cloud.ui.views.ProgressSpinnerViewProvider

@Deprecated(message = "Will be removed in future release")
class ProgressSpinnerUIProvider :
    UIProvider<ProgressSpinnerUIProvider.ProgressSpinnerUIProviderFactory, Unit, Unit>() {
    val progressSpinnerConfig = ProgressSpinnerConfig()

    override var overrideFactory: ProgressSpinnerUIProviderFactory =
        object : ProgressSpinnerUIProviderFactory {
            // super.create reaches the interface's default method. A replacement factory that
            // skips this step never passes progressSpinnerConfig to its views.
            override fun create(context: Context) =
                super.create(context).apply {
                    setUiConfig(progressSpinnerConfig)
                }
        }

    interface ProgressSpinnerUIProviderFactory {
        fun create(context: Context): ProgressSpinnerViewProvider = ProgressSpinnerView(context)
    }
}
