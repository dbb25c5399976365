/*
 * Lets a Notifiable pass notifications on, or unregister itself, during dispatch.
 */
package com.daldario.cloud.core.utils

/**
 * Hands notifications on to the registered [Notifiable]s.
 */
interface DispatchContinuation {
    fun notify(notification: Notification)

    fun unregister(notifiable: Notifiable)
}
