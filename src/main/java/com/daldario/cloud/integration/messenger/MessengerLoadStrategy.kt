/*
 * A configuration load strategy for messenger deployments that also carries the transport to fetch
 * with and the parser that turns the result into ChatSettings; both are nullable.
 */
package com.daldario.cloud.integration.messenger

import com.daldario.cloud.core.model.Parser
import com.daldario.cloud.integration.core.configuration.ChatSettings
import com.daldario.cloud.integration.core.configuration.ConfigurationLoadStrategy
import com.daldario.cloud.messenger.transport.core.MessengerTransportSDK

/**
 * Loads messenger settings through a transport and a parser of its deployment config.
 */
interface MessengerLoadStrategy : ConfigurationLoadStrategy {
    var messengerTransport: MessengerTransportSDK?
    var parser: Parser<Any, ChatSettings>?
}
