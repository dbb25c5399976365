/*
 * Holds the optional looks of one message kind; isEmpty is true only while all five fields are
 * null, so setting any one makes it non-empty.
 */
package com.daldario.cloud.integration.messenger

/**
 * Looks of one kind of message; colours are hex strings. Null values keep the UI's defaults.
 */
class MessageConfig {
    var enableAvatar: Boolean? = null
    var messageFontColor: String? = null
    var messageColor: String? = null
    var progressBarColor: String? = null
    var messageFontSize: Int? = null

    fun isEmpty(): Boolean =
        enableAvatar == null && messageFontColor == null && messageColor == null && progressBarColor == null && messageFontSize == null
}
