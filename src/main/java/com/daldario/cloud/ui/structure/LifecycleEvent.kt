/*
 * StateEvent whose two state constants mark the app's activity moving to foreground or background,
 * with optional data and postEvent passed on unchanged.
 */
package com.daldario.cloud.ui.structure

import com.daldario.cloud.integration.core.StateEvent

class LifecycleEvent @JvmOverloads constructor(state: String, data: Any? = null, postEvent: (() -> Unit)? = null) :
        StateEvent(state, data, postEvent) {

    companion object {
        const val ACTIVITY_COMES_FOREGROUND = "ACTIVITY_COMES_FOREGROUND"
        const val ACTIVITY_GOES_BACKGROUND = "ACTIVITY_GOES_BACKGROUND"
    }
}
