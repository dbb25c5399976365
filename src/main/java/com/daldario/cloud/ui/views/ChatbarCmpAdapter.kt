/*
 * Declares the chat bar adapter contract on top of PortableCmpAdapter, with defaults that ignore
 * configuration, report null for elevation and transcript image and discard writes; Defaults
 * adopts them all unchanged.
 */
package com.daldario.cloud.ui.views

import android.graphics.drawable.Drawable
import com.daldario.cloud.ui.components.ChatbarData
import com.daldario.cloud.ui.components.ChatbarUnitConfig

@Deprecated("Will be removed in a future release")
interface ChatbarCmpAdapter : PortableCmpAdapter<ChatbarData> {

    fun configAgentCmp(config: ChatbarUnitConfig) {}
    fun configEndCmp(config: ChatbarUnitConfig) {}
    var cmpElevation: Float?
        get() = null
        set(value) {}

    var userTranscriptImage: Drawable?
        get() = null
        set(value) {}

    class Defaults : ChatbarCmpAdapter
}
