package com.daldario.cloud.ui.structure.controller.pushnotifications

import android.content.Context

import com.daldario.cloud.core.utils.MutableLazy
import com.daldario.cloud.core.utils.Result
import com.daldario.cloud.integration.messenger.MessengerAccount
import com.daldario.cloud.integration.messenger.pushnotifications.PushHandlerFactory

/**
 * Entry point for syncing the device push token with the chat service for a messenger account.
 */
object ChatPushNotificationIntegration {
    /**
     * Factory of push handlers; may be replaced with a custom instance of [PushHandlerFactory].
     */
    internal var pushHandlerFactory: PushHandlerFactory by MutableLazy {
        PushHandlerFactory()
    }

    /**
     * Syncs push token with chat service.<br>
     *
     * @param deviceToken push token of the device.
     *
     */
    @JvmStatic
    suspend fun setPushToken(context: Context, deviceToken: String, account: MessengerAccount): Result<Unit> =
        pushHandlerFactory.createPushHandler(context, account).setPushToken(deviceToken)

    /**
     * Removes push token with chat service.<br>
     */
    @JvmStatic
    suspend fun removePushToken(context: Context, account: MessengerAccount) =
        pushHandlerFactory.createPushHandler(context, account).removePushToken()
}
