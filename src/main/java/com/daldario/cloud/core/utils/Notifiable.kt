/*
 * Implemented by receivers that subscribe to notifications by name; each notification arrives with
 * a DispatchContinuation.
 */
package com.daldario.cloud.core.utils

interface Notifiable {
    /**
     * Names of the notifications this listens for; none by default.
     */
    fun notifications(): ArrayList<String> = ArrayList()

    fun onNotify(notification: Notification, dispatcher: DispatchContinuation)
}
