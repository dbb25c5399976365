/*
 * Holds card action type strings as constants, so the previews share one spelling.
 */
package com.daldario.cloud.ui.viewholder.carousel

/**
 * Card action types as the previews use them ([CardAction.type][com.daldario.cloud.integration.messenger.carousel.CardAction.type] is a plain string).
 */
internal object ActionType {
    const val Postback = "Postback"
}
