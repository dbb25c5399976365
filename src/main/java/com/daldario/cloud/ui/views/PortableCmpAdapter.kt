/*
 * Interface for chat components whose placement and box styling the chat screen sets.
 */
package com.daldario.cloud.ui.views

import android.graphics.drawable.Drawable
import com.daldario.cloud.ui.components.ChatComponent

/**
 * A chat component that can be placed in the chat screen: its position, gravity, background,
 * padding and margins. Every member has a no-op default.
 */
@Deprecated("Will be removed in a future release")
interface PortableCmpAdapter<DATA> : ChatComponent<DATA> {
    /**
     * Without an override, the setter discards the value and reading always gives -1.
     */
    var positionInChat: Int
        get() = -1
        set(value) {}

    /**
     * In FloatingTextCmpView, gravity positions the content inside the view, and layoutGravity
     * positions the view inside its parent.
     */
    fun gravity(gravity: Int) {}
    fun layoutGravity(gravity: Int) {}
    fun setBackground(background: Drawable?) {}
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {}
    fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {}
}
