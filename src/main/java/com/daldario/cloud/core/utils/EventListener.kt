/*
 * Receives an Event together with the name it is dispatched under.
 */
package com.daldario.cloud.core.utils

interface EventListener {
    fun handleEvent(name: String, event: Event)
}
