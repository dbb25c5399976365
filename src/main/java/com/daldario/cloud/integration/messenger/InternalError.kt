/*
 * Holds the fixed error texts the messenger reports, one per constant, and format fills their %s
 * placeholders through String.format.
 */
package com.daldario.cloud.integration.messenger

internal enum class InternalError(private val msg: String) {

    DataLoadError("Data request failed due to %s"),
    MessageDeliveryError("Message delivery failed due to %s"),
    ConfigurationLoadError("Failed to fetch Messenger configuration"),
    ClientConnectError("Failed to connect."),
    ReconnectError("Unable to reconnect. Messenger state is not valid for this operation."),
    DeploymentInactiveStatusError("Messenger was restricted and can't be processed"),
    ConversationAutostartError("Failed to autostart conversation."),
    CustomAttributesDeliveryError("Custom attributes delivery failed due to exceeding the maximum size of 2048 bytes."),
    AttachmentDownloadError("Failed to download attachment."),
    AttachmentRefreshError("Failed to refresh attachment."),
    AttachmentOpenError("Failed to open attachment."),
    ClientNotAuthenticatedError("Authentication cannot proceed because no authentication information was provided in the MessengerAccount object."),
    LogoutFromAuthenticatedSessionFailedError("Failed to logout."),
    SendUserTypingEventError("Failed to send typing indication event."),
    ClearConversationDisabledError("Failed to clear and leave the conversation. This option is disabled for the current Messenger configuration."),
    ClearConversationError("Failed to clear conversation.");

    /**
     * Extra arguments are ignored by texts without a placeholder. DataLoadError and
     * MessageDeliveryError each need one argument, because String.format throws
     * MissingFormatArgumentException when a %s has nothing to fill it.
     */
    fun format(vararg args: String): String = String.format(this.msg, *args)
}
