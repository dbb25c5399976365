/*
 * A singleton that forwards availability checks to a replaceable provider.
 */
package com.daldario.cloud.ui.structure.controller

import com.daldario.cloud.integration.core.AccountInfo
import com.daldario.cloud.integration.messenger.DefaultMessengerLoadStrategy
import com.daldario.cloud.integration.utils.AvailabilityResult
import com.daldario.cloud.integration.utils.ChatAvailabilityProvider

/**
 * Tells whether an account's chat is available, by loading its deployment settings.
 */
object ChatAvailability {
    /**
     * Internal and mutable, so code inside the module can swap out the default strategy.
     */
    internal var provider: ChatAvailabilityProvider = DefaultMessengerLoadStrategy()

    fun checkAvailability(account: AccountInfo, callback: (AvailabilityResult) -> Unit) {
        // The result arrives through the callback rather than a return value; the provider decides
        // when it is called.
        provider.checkAvailability(account, callback)
    }
}
