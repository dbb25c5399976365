/*
 * Picks the authentication handler for an account. The default factory builds a new
 * DefaultAuthenticationHandler for each MessengerAccount and returns null for any other account
 * type, so callers must handle a missing handler.
 */
package com.daldario.cloud.ui.structure.controller.auth

import android.content.Context

import com.daldario.cloud.integration.core.AccountInfo
import com.daldario.cloud.integration.messenger.MessengerAccount
import com.daldario.cloud.integration.messenger.auth.AuthenticationHandler
import com.daldario.cloud.integration.messenger.auth.DefaultAuthenticationHandler

internal interface AuthenticationHandlerFactory {
    /**
     * Returns null when no handler fits the account; in that case callers do nothing.
     */
    fun create(context: Context, account: AccountInfo): AuthenticationHandler?

    class DefaultFactory: AuthenticationHandlerFactory {
        /**
         * Creates instance of [AuthenticationHandler].
         * Returns null for accounts that are not a [MessengerAccount].
         */
        override fun create(
            context: Context, account: AccountInfo
        ): AuthenticationHandler? {
            return when (account) {
                is MessengerAccount -> DefaultAuthenticationHandler(context)
                else -> null
            }
        }
    }
}
