/*
 * Combines the bubble contract with ExtendedBubbleContentUIAdapter and adds only setReadmore,
 * which ExtendedBubbleContentHolder calls while it prepares the text.
 */
package com.daldario.cloud.ui.views.chatelement

import com.daldario.cloud.ui.views.adapters.ExtendedBubbleContentUIAdapter

/**
 * A bubble with a text background and a "read more" control that shows the whole of a shortened
 * text; [onReadmore] null hides the control.
 */
@Deprecated("Will be removed in a future release")
interface ExtendedBubbleContentAdapter : BubbleContentAdapter, ExtendedBubbleContentUIAdapter {
    fun setReadmore(onReadmore: (() -> Unit)?)
}
