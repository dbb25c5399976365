/*
 * An enum of translated text keys. Since each name is read as a key, renaming an entry changes
 * which text it picks up, so the names keep their exact case.
 */
package com.daldario.cloud.integration.messenger.translations

/**
 * The keys of the deployment's translated texts; each name is the branding key it is read under.
 */
enum class TranslationsKeys {
    attachPhoto, attachVideo, attachMedia, attachFile, settings, cancel, cameraPermissionsDialogTitle,
    cameraPermissionsDialogBody, attachError, image, audio, video, document, file, attaching, attached,
    removeFile, pending, sent, delivered, deliveryError, newMessageReceived, messageSent,
    messageDeliveryFailed, messageDelivered, participantTyping, selectOption, attachingFile, fileAttached,
    fileRemoved, conversationHasEnded, close
}
