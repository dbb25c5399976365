/*
 * Asks whether an account needs authorization by building a MessengerTransportSDK from the
 * account's configuration and passing the callback to its messaging client.
 */
package com.daldario.cloud.integration.messenger.auth

import android.content.Context
import com.daldario.cloud.integration.core.AccountInfo
import com.daldario.cloud.integration.messenger.MessengerAccount
import com.daldario.cloud.integration.messenger.configuration
import com.daldario.cloud.messenger.transport.core.MessengerTransportSDK
import com.daldario.cloud.messenger.transport.util.EncryptedVault

internal class DefaultAuthenticationHandler(context: Context) : AuthenticationHandler {
    private lateinit var messengerTransport: MessengerTransportSDK

    init {
        // The vault receives the context once, at construction.
        EncryptedVault.setContext(context)
    }

    override fun shouldAuthorize(account: AccountInfo, callback: (Boolean) -> Unit) {
        // Each call replaces the transport; if createMessagingClient returns null, the callback is
        // never invoked.
        messengerTransport = MessengerTransportSDK(MessengerAccount(account).configuration())

        // Get Messaging Client instance.
        messengerTransport.createMessagingClient()?.shouldAuthorize(callback)
    }
}
