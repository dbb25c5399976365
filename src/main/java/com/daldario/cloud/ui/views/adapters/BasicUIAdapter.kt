/*
 * The smallest styling contract, extended by BubbleContentUIAdapter.
 */
package com.daldario.cloud.ui.views.adapters

import android.graphics.drawable.Drawable

/**
 * A view part whose background can be configured.
 */
@Deprecated("Will be removed in a future release")
interface BasicUIAdapter {
    /**
     * Nullable, so a part may have no background.
     */
    var uiBackground: Drawable?
}
