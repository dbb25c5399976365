package com.daldario.cloud.ui.views.chatelement

import com.daldario.cloud.integration.bot.models.QuickOption
import com.daldario.cloud.integration.messenger.carousel.CardAction

/**
 * type fills both the second argument and quickReplyType, and action becomes the payload.
 */
private fun CardAction.toQuickOption(): QuickOption {
    return QuickOption(text, type, "other").apply {
        payload = action
        quickReplyType =type
    }
}
