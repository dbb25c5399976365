/*
 * Decides asynchronously, through the callback, whether an account must be authorized first.
 */
package com.daldario.cloud.integration.messenger.auth

import com.daldario.cloud.integration.core.AccountInfo

/**
 * Tells whether an account's session has to be authorized first.
 */
interface AuthenticationHandler {
    fun shouldAuthorize(account: AccountInfo, callback: (Boolean) -> Unit)
}
