/*
 * Bundles the looks of each message kind; any of the three may stay null.
 */
package com.daldario.cloud.integration.messenger

/**
 * Looks of the incoming, outgoing and system messages.
 */
class MessengerUIConfig {
    var incomingUI: MessageConfig? = null
    var outgoingUI: MessageConfig? = null
    var systemUI: MessageConfig? = null
}
