/*
 * Holds whether an account is available; the reason and error start as null and are set after
 * construction, and toString prints all three.
 */
package com.daldario.cloud.integration.utils

import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.integration.core.AccountInfo
import com.daldario.cloud.integration.core.UnavailableReason

@Deprecated("Will be removed in a future release")
class AvailabilityResult(
    val account: AccountInfo,
    var isAvailable: Boolean = false
) {

    var reason: UnavailableReason? = null
    var error: NRError? = null

    override fun toString(): String {
        return "[isAvailable]=$isAvailable, [reason]=$reason, [error]=$error"
    }
}
