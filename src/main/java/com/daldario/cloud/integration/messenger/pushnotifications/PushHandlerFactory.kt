/*
 * Builds a push handler over the encrypted vault, which stores or removes the device token under a
 * key for each deployment. Both operations report errors as a Result instead of throwing.
 */
package com.daldario.cloud.integration.messenger.pushnotifications

import android.content.Context
import com.daldario.cloud.integration.messenger.MessengerAccount
import com.daldario.cloud.messenger.transport.util.EncryptedVault
import com.daldario.cloud.messenger.transport.util.Vault

/**
 * Makes the [PushHandler] that syncs a device's push token for a messenger account.
 */
open class PushHandlerFactory {
    open fun createPushHandler(context: Context, account: MessengerAccount): PushHandler {
        // The vault needs its context before an instance is constructed.
        EncryptedVault.setContext(context)
        return PushHandler(EncryptedVault(), account)
    }
}

/**
 * Keeps the account's device push token in the session vault, under a key of its deployment.
 */
open class PushHandler(private val vault: Vault, account: MessengerAccount) {
    /**
     * For deploymentId abc, the key is push_token_abc.
     */
    private val key = "push_token_${account.deploymentId}"

    open suspend fun setPushToken(deviceToken: String): Result<Unit> = runCatching {
        // A blank token fails here with IllegalArgumentException, which comes back as a failed
        // Result.
        require(deviceToken.isNotBlank()) { "A push token must not be blank" }
        vault.store(key, deviceToken)
    }

    open suspend fun removePushToken(): Result<Unit> = runCatching { vault.remove(key) }
}
