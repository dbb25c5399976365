package com.daldario.cloud.ui.structure.controller.auth

import android.content.Context

import com.daldario.cloud.core.utils.MutableLazy
import com.daldario.cloud.integration.core.AccountInfo

object AuthenticationStatus {
    /**
     * Factory used to create the [com.daldario.cloud.integration.messenger.auth.AuthenticationHandler] for an account.
     */
    internal var factory: AuthenticationHandlerFactory by MutableLazy<AuthenticationHandlerFactory> {
        AuthenticationHandlerFactory.DefaultFactory()
    }

    /**
     * Asks the handler created for [account] whether authorization is needed; the answer is passed to [callback].
     * Nothing is called when no handler is available for the account.
     */
    @JvmStatic
    fun shouldAuthorize(context: Context, account: AccountInfo, callback: (success: Boolean) -> Unit) {
        // A new handler is built on every call, and callers must not block waiting for a callback
        // that may never come.
        factory
            .create(context, account)
            ?.shouldAuthorize(account, callback)
    }

}
