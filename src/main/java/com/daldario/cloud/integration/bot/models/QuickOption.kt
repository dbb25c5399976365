/*
 * Models a reply option with its type and the channel it routes to.
 */
package com.daldario.cloud.integration.bot.models

/**
 * An option offered to the user as a quick reply; [NRchannel] tells the channel it leads to.
 */
open class QuickOption(val text: String?, var quickReplyType: String, channel: String) {
    /**
     * Starts as the text, or empty when the text is null, and can be replaced.
     */
    var payload: String = text ?: ""

    val NRchannel: Channel = Channel(channel)

    /**
     * The channel of an option: [channelType] is 1 for e-mail, 3 for chat, 5 for a call and 0 for
     * none; [icon] is the url of its image, if any.
     */
    class Channel(val type: String, var icon: String? = null) {
        // Matching ignores case: "Email" gives 1 and "phone" gives 0.
        val channelType: Int
            get() = when (type.lowercase()) {
                "email" -> 1
                "chat" -> 3
                "call" -> 5
                else -> 0
            }
    }
}
