/*
 * Declares runtime permission handling as a synchronous check plus an asynchronous request whose
 * callback receives one combined answer.
 */
package com.daldario.cloud.ui.services

/**
 * Checks and requests runtime permissions; [requestPermissions] reports whether all were granted.
 */
internal interface PermissionsRequest {
    fun requestPermissions(permissions: Array<String>, result: (Boolean) -> Unit)

    fun hasPermissions(permissions: Array<String>): Boolean
}
