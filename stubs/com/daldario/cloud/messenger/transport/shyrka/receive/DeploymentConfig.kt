// Stand-in for the transport library's deployment-configuration types (the maker's library is not
// available). Every parameter has a default, so gson can build them from the server's JSON.
package com.daldario.cloud.messenger.transport.shyrka.receive

data class DeploymentConfig(
    val id: String = "",
    val version: String = "",
    val languages: List<String> = emptyList(),
    val defaultLanguage: String = "en-us",
    val apiEndpoint: String = "",
    val messenger: Messenger = Messenger(),
    val journeyEvents: JourneyEvents = JourneyEvents(),
    val status: Status = Status.Active,
    val auth: Auth = Auth(),
) {
    enum class Status { Active, Inactive }
}

data class Messenger(
    val enabled: Boolean = true,
    val apps: Apps = Apps(),
    val styles: Styles = Styles(),
    val launcherButton: LauncherButton = LauncherButton(),
    val fileUpload: FileUpload = FileUpload(),
)

data class Apps(val conversations: Conversations = Conversations())

data class Conversations(
    val messagingEndpoint: String = "",
    val showAgentTypingIndicator: Boolean = false,
    val showUserTypingIndicator: Boolean = false,
    val autoStart: AutoStart = AutoStart(),
    val markdown: Markdown = Markdown(),
    val conversationClear: ConversationClear = ConversationClear(),
) {
    data class AutoStart(val enabled: Boolean = false)
    data class Markdown(val enabled: Boolean = false)
    data class ConversationClear(val enabled: Boolean = false)
}

data class Styles(val primaryColor: String = "#1e5bb8")

data class LauncherButton(val visibility: String = "On")

data class FileUpload(val enableAttachments: Boolean? = null, val modes: List<Mode> = emptyList())

/** One upload mode: the allowed MIME types and the size limit in kilobytes. */
data class Mode(val fileTypes: List<String> = emptyList(), val maxFileSizeKB: Long = 0)

data class JourneyEvents(val enabled: Boolean = false)

data class Auth(val enabled: Boolean = false)
