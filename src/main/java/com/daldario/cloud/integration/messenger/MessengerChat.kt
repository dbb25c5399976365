package com.daldario.cloud.integration.messenger

import com.daldario.cloud.integration.core.history.ChatDataRequest
import com.daldario.cloud.messenger.transport.core.ApplicationType
import com.daldario.cloud.messenger.transport.core.InternalConfigurationFactory
import com.daldario.cloud.messenger.transport.core.Message

/**
 * logging defaults to true when the account leaves it null. reconnectionTimeout defaults to 300.
 */
fun MessengerAccount.configuration(reconnectionTimeout: Long = 300L) =
    InternalConfigurationFactory.create(
        this.deploymentId,
        this.domain,
        ApplicationType.MESSENGER_SDK,
        "1.20.0",
        this.logging ?: true,
        reconnectionTimeout,
        useAutoCountryIndicator = true
    )

fun Message.log() = "[Message: [id: $id]]"

/**
 * Only initial and reconnection requests are true. Other reasons skip the pause and cache reset in
 * produceChatData.
 */
fun ChatDataRequest.RequestReason.isReasonToFetchLatest() =
    this == ChatDataRequest.RequestReason.ReconnectionRequest || this == ChatDataRequest.RequestReason.InitialRequest
