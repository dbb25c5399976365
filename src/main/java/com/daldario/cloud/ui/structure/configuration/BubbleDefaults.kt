/*
 * An extension that returns the same adapter after its base setup, so it chains with later styling
 * calls.
 */
package com.daldario.cloud.ui.structure.configuration

import com.daldario.cloud.ui.views.adapters.BubbleContentUIAdapter

/**
 * The bubble's defaults before the SDK's and the integrator's styling: its status bar, which
 * carries the time, shows as [timestampUIProvider]'s config says.
 */
internal fun BubbleContentUIAdapter.setDefaults(timestampUIProvider: TimestampUIProvider): BubbleContentUIAdapter =
    apply {
        // With timestamps disabled in the provider's config, the status bar is turned off too.
        enableStatusbar(timestampUIProvider.uiConfig.enabled)
    }
