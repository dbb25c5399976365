/*
 * Holds a card action's text, action value and type, with "Button" and "Link" type constants.
 */
package com.daldario.cloud.integration.messenger.carousel

data class CardAction(
    val text: String,
    val action: String,
    val type: String
) {
    companion object {
        const val ACTION_TYPE_BUTTON = "Button"
        const val ACTION_TYPE_LINK = "Link"
    }
}
