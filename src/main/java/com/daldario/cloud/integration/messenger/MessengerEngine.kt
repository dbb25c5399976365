package com.daldario.cloud.integration.messenger

import com.daldario.cloud.integration.core.ChatEngine
import com.daldario.cloud.integration.core.ChatListener
import com.daldario.cloud.integration.messenger.carousel.CardAction

/**
 * Adds Messenger operations to ChatEngine for MessengerAccount and ChatListener. attachFile
 * returning true means only that the upload was accepted, and detachFile returning true means only
 * that detaching was attempted. Upload progress arrives through the optional callback.
 * clearConversation reports an error when the configuration disables it.
 */
interface MessengerEngine: ChatEngine<MessengerAccount, ChatListener> {

    /**
     * To invoke the file attachment interaction.
     * @param fileName the name of the attached file.
     * @param fileData the file data in bytes
     * @param uploadProgress optional callback receiving the upload progress.
     * @return [Boolean] true if the file was accepted for upload.
     */
    fun attachFile(fileData: ByteArray, fileName: String, uploadProgress: ((Float) -> Unit)? = null): Boolean

    /**
     * To detach the attached file.
     * @param [attachmentId] the id of the attachment; null drops an upload still waiting to start
     * @return [Boolean] true if attempted to detach the file.
     */
    fun detachFile(attachmentId: String?): Boolean

    /**
     * Connects after the conversation was cleared.
     */
    fun clearConversationConnect()

    /**
     * Set user defined extra custom attributes.
     * @param [customAttributes] A key-value pairs specifying some user defined data that will help to
     * distinguish the customer in the conversation.
     */
    fun updateCustomAttributes(customAttributes: Map<String, String>)

    /**
     * Sends an event that the user is "typing" a message.
     */
    fun sendUserTypingEvent()

    /**
     * Sends postback reply for the selected card item
     */
    fun sendCardReply(selectedPayload: CardAction)

    /**
     * Attempts to refresh the url of the given attachment.
     */
    fun refreshAttachmentUrl(attachmentId: String)

    /**
     * Simulates clearing the conversation.
     */
    fun simulateClearConversation()

    /**
     * Call this to logout user from the authenticated session.
     */
    fun logoutFromAuthenticatedSession()

    /**
     * Clears and leaves the conversation.
     * Reports an error when this option is disabled for the current Messenger configuration.
     */
    fun clearConversation()
}
