/*
 * Lists the chat situations that are announced to accessibility services and maps each one to its
 * TranslationsKeys entry. AccessibilityAnnouncementManager calls toTranslationKey to get the text
 * it announces.
 */
package com.daldario.cloud.ui.accessibility

import com.daldario.cloud.integration.messenger.translations.TranslationsKeys

enum class AnnouncementEvent {
    ATTACH_ERROR,
    ATTACHING_FILE,
    CONVERSATION_ENDED,
    FILE_ATTACHED,
    FILE_REMOVED,
    MESSAGE_DELIVERED,
    MESSAGE_DELIVERY_FAILED,
    MESSAGE_SENT,
    NEW_MESSAGE_RECEIVED,
    QUICK_REPLY_OPTIONS,
    TYPING_INDICATOR;

    fun toTranslationKey(): TranslationsKeys {
        // The when has no else branch, so adding a constant without its own branch fails to
        // compile, and every event always resolves to a key.
        return when (this) {
            ATTACH_ERROR -> TranslationsKeys.attachError
            ATTACHING_FILE -> TranslationsKeys.attachingFile
            CONVERSATION_ENDED -> TranslationsKeys.conversationHasEnded
            FILE_ATTACHED -> TranslationsKeys.fileAttached
            FILE_REMOVED -> TranslationsKeys.fileRemoved
            MESSAGE_DELIVERED -> TranslationsKeys.messageDelivered
            MESSAGE_DELIVERY_FAILED -> TranslationsKeys.messageDeliveryFailed
            MESSAGE_SENT -> TranslationsKeys.messageSent
            NEW_MESSAGE_RECEIVED -> TranslationsKeys.newMessageReceived
            // The text for this key is the prefix that the announcement manager follows with the
            // quick reply labels.
            QUICK_REPLY_OPTIONS -> TranslationsKeys.selectOption
            TYPING_INDICATOR -> TranslationsKeys.participantTyping
        }
    }
}
