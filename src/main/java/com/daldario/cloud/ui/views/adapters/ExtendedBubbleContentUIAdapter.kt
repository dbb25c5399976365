/*
 * Adds a background for the text alone to BubbleContentUIAdapter.
 */
package com.daldario.cloud.ui.views.adapters

import android.graphics.drawable.Drawable

/**
 * A bubble whose text has its own background inside the bubble (e.g. above persistent options).
 */
@Deprecated("Will be removed in a future release")
interface ExtendedBubbleContentUIAdapter : BubbleContentUIAdapter {
    /**
     * Separate from uiBackground, which BasicUIAdapter declares for the whole part.
     */
    var textBackground: Drawable?
}
