/*
 * Event whose fixed name is exposed as a constant so receivers can match it.
 */
package com.daldario.cloud.ui.structure

import com.daldario.cloud.core.utils.Event

class CmpEvent : Event(EventName) {
    companion object {
        const val EventName = "Component"
    }
}
