/*
 * Describes the shape of a translations payload and the contract for loading it. Four section
 * classes hold nullable strings mapped to JSON keys through Gson's SerializedName, and
 * TranslationsResponse nests one of each beside a language field. An implementation of load
 * returns that tree, and callers read display strings from it section by section, treating any
 * null as a missing translation.
 */
package com.daldario.cloud.integration.messenger.translations

import com.google.gson.annotations.SerializedName

@Deprecated(message = "Will be removed in a future release")
interface TranslationsRepository {
    /**
     * Shared labels for the messaging UI; every field starts null and keeps that value when its
     * key is absent from the parsed JSON.
     */
    class Commons {
        /**
         * Each annotation repeats the property name, so the JSON key stays fixed even if the
         * Kotlin property is renamed or its name is altered by code shrinking.
         */
        @SerializedName("agentMessageAccessibilityPrefix")
        var agentMessageAccessibilityPrefix: String? = null
        @SerializedName("cancel")
        var cancel: String? = null
        @SerializedName("close")
        var close: String? = null
        @SerializedName("delivered")
        var delivered: String? = null
        @SerializedName("deliveryError")
        var deliveryError: String? = null
        @SerializedName("messageDelivered")
        var messageDelivered: String? = null
        @SerializedName("messageDeliveryFailed")
        var messageDeliveryFailed: String? = null
        @SerializedName("messageSent")
        var messageSent: String? = null
        @SerializedName("newMessageReceived")
        var newMessageReceived: String? = null
        @SerializedName("participantTyping")
        var participantTyping: String? = null
        @SerializedName("pending")
        var pending: String? = null
        @SerializedName("preparing")
        var preparing: String? = null
        @SerializedName("scrollToTheBottom")
        var scrollToTheBottom: String? = null
        @SerializedName("selectOption")
        var selectOption: String? = null
        @SerializedName("send")
        var send: String? = null
        @SerializedName("sent")
        var sent: String? = null
        @SerializedName("settings")
        var settings: String? = null
        @SerializedName("typingIndicator")
        var typingIndicator: String? = null
        @SerializedName("userMessageAccessibilityPrefix")
        var userMessageAccessibilityPrefix: String? = null
    }

    /**
     * Holds just the title and body of a camera permission dialog; both may be null.
     */
    class Permissions {
        @SerializedName("cameraPermissionsDialogTitle")
        var cameraPermissionsDialogTitle: String? = null

        @SerializedName("cameraPermissionsDialogBody")
        var cameraPermissionsDialogBody: String? = null
    }

    /**
     * Strings for starting, ending, resuming and recovering a conversation, plus the input
     * placeholder; all nullable.
     */
    class Conversations {
        @SerializedName("conversationHasEnded")
        var conversationHasEnded: String? = null
        @SerializedName("conversationHasResumed")
        var conversationHasResumed: String? = null
        @SerializedName("conversationRecoveryFailure")
        var conversationRecoveryFailure: String? = null
        @SerializedName("conversationStartedMessage")
        var conversationStartedMessage: String? = null
        @SerializedName("inputMessagePlaceholder")
        var inputMessagePlaceholder: String? = null
        @SerializedName("resumeConversation")
        var resumeConversation: String? = null
        @SerializedName("startConversationMessage")
        var startConversationMessage: String? = null
        @SerializedName("startNew")
        var startNew: String? = null
        @SerializedName("startNewConversation")
        var startNewConversation: String? = null
        @SerializedName("startNewConversationError")
        var startNewConversationError: String? = null
    }

    /**
     * Labels for attaching, removing and retrying files and for naming media kinds; all nullable.
     */
    class Attachments {
        @SerializedName("attachButton")
        var attachButton: String? = null
        @SerializedName("attachError")
        var attachError: String? = null
        @SerializedName("attachFile")
        var attachFile: String? = null
        @SerializedName("attachMedia")
        var attachMedia: String? = null
        @SerializedName("attachMediaButton")
        var attachMediaButton: String? = null
        @SerializedName("attachPhoto")
        var attachPhoto: String? = null
        @SerializedName("attachVideo")
        var attachVideo: String? = null
        @SerializedName("attached")
        var attached: String? = null
        @SerializedName("attaching")
        var attaching: String? = null
        @SerializedName("attachingFile")
        var attachingFile: String? = null
        @SerializedName("audio")
        var audio: String? = null
        @SerializedName("document")
        var document: String? = null
        @SerializedName("file")
        var file: String? = null
        @SerializedName("fileAttached")
        var fileAttached: String? = null
        @SerializedName("fileRemoved")
        var fileRemoved: String? = null
        @SerializedName("image")
        var image: String? = null
        @SerializedName("removeFile")
        var removeFile: String? = null
        @SerializedName("retryDownload")
        var retryDownload: String? = null
        @SerializedName("video")
        var video: String? = null
    }

    /**
     * Top-level object the parser produces. Sections start as empty instances, so when Gson builds
     * this class through its no-argument constructor and a section key is absent, that section
     * stays non-null with all-null strings; language is the only top-level field that may be null.
     */
    class TranslationsResponse {
        @SerializedName("language")
        var language: String? = null
        /**
         * Callers can read conversations.startNew without a null check on the section, though the
         * string itself may still be null.
         */
        @SerializedName("conversations")
        var conversations: Conversations = Conversations()
        @SerializedName("attachments")
        var attachments: Attachments = Attachments()
        @SerializedName("commons")
        var commons: Commons = Commons()
        @SerializedName("permissions")
        var permissions: Permissions = Permissions()
    }

    /**
     * Suspends while the payload is fetched. Calls that omit fallbackLanguage get defaultLanguage;
     * passing null explicitly makes TranslationsRepositoryImpl skip its fallback retry.
     */
    suspend fun load(language: String?, fallbackLanguage: String? = defaultLanguage, domain: String?): TranslationsResponse

    companion object {
        /**
         * Compile-time constant, so it can serve as the default argument of load.
         */
        const val defaultLanguage = "en-us"
    }
}
