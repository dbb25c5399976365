/*
 * Typing indicator component: TypingViewData carries the text, and TypingView shows it in a
 * floating text view.
 */
package com.daldario.cloud.ui.views

import android.content.Context

/**
 * The text of the "agent is typing" indicator.
 */
class TypingViewData(val text: CharSequence?)

@Deprecated("Will be removed in a future release")
interface TypingUIAdapter : FloatingTextCmpAdapter<TypingViewData>

/**
 * The typing indicator.
 */
@Deprecated("Will be removed in a future release")
class TypingView(context: Context) : FloatingTextCmpView<TypingViewData>(context), TypingUIAdapter {
    override fun update(data: TypingViewData) {
        // Replaces the shown text on every update; null shows nothing.
        text = data.text
    }
}
