/*
 * Holds a messenger deployment's feature flags, languages and attachment profile, and maps feature
 * names to them for isEnabled; the upload features are worked out from the attachment profile's
 * MIME types.
 */
package com.daldario.cloud.integration.messenger

import com.daldario.cloud.integration.core.configuration.ChatSettings
import com.daldario.cloud.messenger.transport.core.FileAttachmentProfile

/**
 * Settings of a messenger deployment. isEnabled answers for the features by name.
 */
class MessengerSettings : ChatSettings() {
    var agentTypingIndicatorEnabled = false
    var userTypingIndicatorEnabled = false
    var conversationAutoStartEnabled = false
    var authenticationEnabled = false
    var clearConversationEnabled = false
    var markdownEnabled = false
    var defaultLanguage: String? = null
    var languages: List<String>? = null
    var activeLanguage: String? = null
    var fileAttachmentProfile: FileAttachmentProfile? = null

    override val uiSettings: Any? = MessengerUIConfig()

    /** The file types the attachment profile allows, grouped for the attach menu. */
    val fileAttachment: FileAttachmentSettings
        get() = FileAttachmentSettings(fileAttachmentProfile)

    /**
     * Names outside this list go to the base class, which may answer null. UploadFile needs a type
     * that is neither image nor video, such as application/pdf; UploadMedia needs an image or
     * video type. An enabled profile with no types turns both on, because its wildcards fill all
     * three groups. The settings are rebuilt from the current profile on each read.
     */
    override fun isEnabled(feature: String): Boolean? = when (feature) {
        "Authentication" -> authenticationEnabled
        "ConversationAutostart" -> conversationAutoStartEnabled
        "UserTypingIndicator" -> userTypingIndicatorEnabled
        "AgentTypingIndicator" -> agentTypingIndicatorEnabled
        "ClearConversation" -> clearConversationEnabled
        "Markdown" -> markdownEnabled
        "UploadFile" -> fileAttachment.hasCommonFileType()
        "UploadMedia" -> fileAttachment.hasImageFileType() || fileAttachment.hasVideoFileType()
        else -> super.isEnabled(feature)
    }
}
