/*
 * Reports chat availability through a callback; the default helpers turn an error or loaded
 * settings into an AvailabilityResult.
 */
package com.daldario.cloud.integration.utils

import com.daldario.cloud.core.utils.ErrorException
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.integration.core.AccountInfo
import com.daldario.cloud.integration.core.UnavailableReason
import com.daldario.cloud.integration.core.configuration.ChatSettings

/**
 * Tells whether an account's chat is available.
 */
interface ChatAvailabilityProvider {
    fun checkAvailability(account: AccountInfo, callback: (AvailabilityResult) -> Unit)

    fun notifyError(callback: (AvailabilityResult) -> Unit, account: AccountInfo, error: Throwable) {
        callback(AvailabilityResult(account, isAvailable = false).apply {
            reason = UnavailableReason.Error
            // An ErrorException keeps its own error; any other throwable becomes
            // availability_error with its message, which may be null.
            this.error = (error as? ErrorException)?.error ?: NRError("availability_error", error.message)
        })
    }

    fun notifySuccess(callback: (AvailabilityResult) -> Unit, account: AccountInfo, settings: ChatSettings) {
        callback(AvailabilityResult(account, isAvailable = settings.enabled).apply {
            // Availability mirrors settings.enabled, and only a disabled chat gets the Disabled
            // reason.
            if (!settings.enabled) reason = UnavailableReason.Disabled
        })
    }
}
