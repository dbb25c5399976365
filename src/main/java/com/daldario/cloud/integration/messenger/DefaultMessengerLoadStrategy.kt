/*
 * Loads a messenger deployment configuration for an account, converts it into chat settings and,
 * when a translations repository is supplied, localizes those settings. `load` checks the account
 * type, fetches the deployment config through `messengerTransport` or a throwaway transport, and
 * parses it with `parser`. It then passes the result to `localizeSettings`, which sets the active
 * language and branding strings. `checkAvailability` runs `load` on the injected coroutine scope
 * and reports the outcome to a callback on the main dispatcher. The companion provides a sample
 * `DeploymentConfig` builder and an extension that maps a `DeploymentConfig` onto
 * `MessengerSettings` with fixed message styles.
 */
package com.daldario.cloud.integration.messenger

import com.daldario.cloud.core.model.Parser
import com.daldario.cloud.core.utils.ErrorException
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.core.utils.IOScope
import com.daldario.cloud.core.utils.getContrastHexColor
import com.daldario.cloud.integration.core.AccountInfo
import com.daldario.cloud.integration.core.configuration.ChatSettings
import com.daldario.cloud.integration.messenger.translations.TranslationsRepository
import com.daldario.cloud.integration.utils.AvailabilityResult
import com.daldario.cloud.integration.utils.ChatAvailabilityProvider
import com.daldario.cloud.messenger.transport.core.MessengerTransportSDK
import com.daldario.cloud.messenger.transport.shyrka.receive.Apps
import com.daldario.cloud.messenger.transport.shyrka.receive.Auth
import com.daldario.cloud.messenger.transport.shyrka.receive.Conversations
import com.daldario.cloud.messenger.transport.shyrka.receive.DeploymentConfig
import com.daldario.cloud.messenger.transport.shyrka.receive.FileUpload
import com.daldario.cloud.messenger.transport.shyrka.receive.JourneyEvents
import com.daldario.cloud.messenger.transport.shyrka.receive.LauncherButton
import com.daldario.cloud.messenger.transport.shyrka.receive.Messenger
import com.daldario.cloud.messenger.transport.shyrka.receive.Mode
import com.daldario.cloud.messenger.transport.shyrka.receive.Styles
import com.daldario.cloud.messenger.transport.util.Vault
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves as both the load strategy and the availability provider. The scope and main dispatcher
 * are injectable, and a null `translationsRepository` makes `load` return settings without
 * localization.
 */
public class DefaultMessengerLoadStrategy(
    private val translationsRepository: TranslationsRepository? = null,
    private val coroutineScope: CoroutineScope = IOScope(),
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) : MessengerLoadStrategy, ChatAvailabilityProvider {

    /**
     * Parser used to convert [DeploymentConfig] -> [ChatSettings]
     */
    @Suppress("UNCHECKED_CAST")
    override var parser: Parser<Any, ChatSettings>? = DeploymentConfigParser() as Parser<Any, ChatSettings>

    /**
     * Runs its steps in order: account check, config fetch, parse, localize. The account check,
     * the fetch and the parse each return a failed `Result` built by `onError` instead of
     * throwing, while the later cast to `MessengerSettings` can still throw.
     */
    override suspend fun load(account: AccountInfo): Result<ChatSettings> {
        // A safe cast, so any account that is not a `MessengerAccount` ends with a "client_error"
        // failure before any network work.
        val messengerAccount = (account as? MessengerAccount)
            ?: return onError("client_error", "MessengerAccount was expected")

        // Reuses `messengerTransport` when it is set, and otherwise builds an SDK from the account
        // configuration. Any `Exception` from the fetch becomes an "exception_error" failure
        // carrying only the formatted `ConfigurationLoadError` text, not the caught exception.
        val deploymentConfig: DeploymentConfig = try {
            (messengerTransport ?: MessengerTransportSDK(
                messengerAccount.configuration(),
                // Only used to fetch the deployment config, nothing is kept
                object : Vault(Vault.Keys("", "", "", "", "")) {
                    // The vault methods do nothing: `store` and `remove` ignore their input and
                    // `fetch` always returns null, so this transport persists nothing.
                    override fun store(key: String, value: String) {}
                    override fun fetch(key: String): String? = null
                    override fun remove(key: String) {}
                }
            )).fetchDeploymentConfig()
        } catch (e: Exception) {
            return onError("exception_error", InternalError.ConfigurationLoadError.format())
        }
        // Fails with "Unknown" when `parser` is null or parsing yields null. The cast on the
        // return line requires the parser to produce `MessengerSettings`.
        val settings = parser?.parse(deploymentConfig)
            ?: return onError(
                "Unknown",
                "Something went wrong while fetching configurations",
            )

        // Localization
        return Result.success(localizeSettings(settings as MessengerSettings, messengerAccount))
    }

    public companion object {

        /**
         * [DeploymentConfig] Builder
         */
        @JvmStatic
        public fun dummyDeploymentConfig(
            languages: List<String> = listOf(),
            defaultLanguage: String = "en-us",
            conversationAutostartEnabled: Boolean = false
        ): DeploymentConfig {
            // Builds an active deployment with messenger enabled, auth disabled, empty string
            // identifiers, primary color "#ff0000", launcher "none" and no file upload modes.
            // Under `toMessengerConfig` this yields `enabled = true`.
            return DeploymentConfig(
                "",
                "",
                languages,
                defaultLanguage,
                "",
                Messenger(
                    true,
                    Apps(
                        conversations = Conversations(
                            "",
                            true,
                            true,
                            autoStart = Conversations.AutoStart(
                                conversationAutostartEnabled
                            )
                        )
                    ),
                    Styles(
                        primaryColor = "#ff0000"
                    ),
                    LauncherButton(
                        "none"
                    ),
                    FileUpload(null, listOf<Mode>())
                ), JourneyEvents(false), DeploymentConfig.Status.Active,
                Auth(
                    enabled = false
                )
            )
        }

        /**
         * Extension method to convert [DeploymentConfig] to [MessengerSettings]
         */
        public fun DeploymentConfig.toMessengerConfig(): MessengerSettings {
            // Starts from default `MessengerSettings` and overwrites only the fields set below.
            val config = MessengerSettings()

            // Requires both conditions: an active deployment whose `messenger.enabled` is false,
            // or a non-active deployment with messenger enabled, both give `enabled = false`.
            config.enabled =
                status == DeploymentConfig.Status.Active && this.messenger.enabled

            // Assumes the fresh settings' `uiSettings` is a `MessengerUIConfig`; any other type
            // throws `ClassCastException` here.
            val messengerUiSettings = config.uiSettings as MessengerUIConfig
            // Incoming bubbles use a fixed "#ececec" background with a font color from
            // `getContrastHexColor` on that same value. Only the progress bar follows the
            // deployment's primary color.
            messengerUiSettings.incomingUI = MessageConfig().apply {
                enableAvatar = false
                messageFontColor = getContrastHexColor("#ececec")
                messageColor = "#ececec"
                progressBarColor = this@toMessengerConfig.messenger.styles.primaryColor
                messageFontSize = 14
            }
            // Outgoing bubbles take the deployment's primary color, and the font color is computed
            // against that color so text stays contrasting for any primary color.
            messengerUiSettings.outgoingUI = MessageConfig().apply {
                enableAvatar = false
                messageFontColor =
                    getContrastHexColor(this@toMessengerConfig.messenger.styles.primaryColor)
                messageColor = this@toMessengerConfig.messenger.styles.primaryColor
                messageFontSize = 14
            }

            // Default system message style
            messengerUiSettings.systemUI = MessageConfig().apply {
                // Unlike the incoming and outgoing styles, `enableAvatar` is not set here, so it
                // keeps the `MessageConfig` default.
                messageColor = "#00000000"
                messageFontColor = "#99000000"
                messageFontSize = 12
            }
            // Feature flags and languages are copied straight from the deployment's conversations
            // and auth sections without transformation.
            config.agentTypingIndicatorEnabled =
                this.messenger.apps.conversations.showAgentTypingIndicator
            config.userTypingIndicatorEnabled =
                this.messenger.apps.conversations.showUserTypingIndicator
            config.conversationAutoStartEnabled = this.messenger.apps.conversations.autoStart.enabled
            config.authenticationEnabled = this.auth.enabled
            config.clearConversationEnabled = this.messenger.apps.conversations.conversationClear.enabled
            config.markdownEnabled = this.messenger.apps.conversations.markdown.enabled
            config.defaultLanguage = this.defaultLanguage
            config.languages = this.languages

            return config
        }
    }

    /**
     * Every failure from this class shares the "configuration_error" code and differs only in
     * reason and description.
     */
    private fun onError(errorReason: String, errorDescription: String): Result<ChatSettings> {
        return Result.failure(
            ErrorException(NRError("configuration_error", errorReason, errorDescription)),
        )
    }

    /**
     * When assigned, `load` fetches through this transport instead of creating a new SDK with the
     * no-op vault.
     */
    override var messengerTransport: MessengerTransportSDK? = null

    /**
     * Returns right away; the result arrives later through `callback`.
     */
    override fun checkAvailability(
        account: AccountInfo,
        callback: (AvailabilityResult) -> Unit,
    ) {
        // `load` runs on `coroutineScope`, and each callback invocation switches to
        // `mainDispatcher`.
        coroutineScope.launch {
            load(account).also { result ->
                if (result.isFailure)
                    result.exceptionOrNull()?.let {
                        withContext(mainDispatcher) {
                            notifyError(callback, account, it)
                        }
                    }
                // Checked separately from the failure branch; a `Result` is either success or
                // failure, so at most one notification runs.
                if (result.isSuccess)
                    result.getOrNull()?.let {
                        withContext(mainDispatcher) {
                            notifySuccess(callback, account, it)
                        }
                    }
            }
        }
    }

    private suspend fun localizeSettings(
        settings: MessengerSettings,
        account: MessengerAccount,
    ): MessengerSettings {

        // With no repository, `activeLanguage` and `branding` keep their existing values.
        val repository = translationsRepository ?: return settings

        // Fallbacks cover missing deployment data: no language list means no requested language
        // can match, and no default language becomes "en-us".
        val languages = settings.languages ?: listOf()
        val defaultLanguage = settings.defaultLanguage ?: "en-us"

        // The requested language is used only when the deployment supports it
        val requestedLanguage = (account.info.extraData["language"] as? String)
            ?.takeIf { languages.contains(it) }

        // With extraData language "fr-fr" and languages ["en-us","fr-fr"], this calls
        // `load("fr-fr", "en-us", domain)`. With "de-de", or no language entry,
        // `requestedLanguage` is null and only the default language is loaded.
        val translation = requestedLanguage?.let {
            repository.load(it, defaultLanguage, account.domain)
        } ?: repository.load(defaultLanguage, domain = account.domain)

        // Taken from the translation rather than the request, so it reflects whatever language the
        // repository actually returned.
        settings.activeLanguage = translation.language
        // Replaces any earlier branding map. Each key is always present, and its value is null
        // when the matching translation section or entry is absent.
        settings.branding = mapOf(
            "startConversationMessage" to translation.conversations?.startConversationMessage,
            "conversationStartedMessage" to translation.conversations?.conversationStartedMessage,
            "inputMessagePlaceholder" to translation.conversations?.inputMessagePlaceholder,
            "conversationRecoveryFailure" to translation.conversations?.conversationRecoveryFailure,
            "conversationHasEnded" to translation.conversations?.conversationHasEnded,
            "startNewConversation" to translation.conversations?.startNewConversation,
            "conversationHasResumed" to translation.conversations?.conversationHasResumed,
            "startNew" to translation.conversations?.startNew,
            "resumeConversation" to translation.conversations?.resumeConversation,
            "startNewConversationError" to translation.conversations?.startNewConversationError,
            "attachPhoto" to translation.attachments?.attachPhoto,
            "attachVideo" to translation.attachments?.attachVideo,
            "attachMedia" to translation.attachments?.attachMedia,
            "attachFile" to translation.attachments?.attachFile,
            "settings" to translation.commons?.settings,
            "cancel" to translation.commons?.cancel,
            "cameraPermissionsDialogTitle" to translation.permissions?.cameraPermissionsDialogTitle,
            "cameraPermissionsDialogBody" to translation.permissions?.cameraPermissionsDialogBody,
            "attachButton" to translation.attachments?.attachButton,
            "attachError" to translation.attachments?.attachError,
            "image" to translation.attachments?.image,
            "audio" to translation.attachments?.audio,
            "video" to translation.attachments?.video,
            "document" to translation.attachments?.document,
            "file" to translation.attachments?.file,
            "attaching" to translation.attachments?.attaching,
            "attached" to translation.attachments?.attached,
            "removeFile" to translation.attachments?.removeFile,
            "preparing" to translation.commons?.preparing,
            "send" to translation.commons?.send,
            "pending" to translation.commons?.pending,
            "sent" to translation.commons?.sent,
            "delivered" to translation.commons?.delivered,
            "deliveryError" to translation.commons?.deliveryError,
            "scrollToTheBottom" to translation.commons?.scrollToTheBottom,
            "typingIndicator" to translation.commons?.typingIndicator,
            "attachMediaButton" to translation.attachments?.attachMediaButton,
            "retryDownload" to translation.attachments?.retryDownload,
            "userMessageAccessibilityPrefix" to translation.commons?.userMessageAccessibilityPrefix,
            "agentMessageAccessibilityPrefix" to translation.commons?.agentMessageAccessibilityPrefix,
            "newMessageReceived" to translation.commons?.newMessageReceived,
            "messageSent" to translation.commons?.messageSent,
            "messageDeliveryFailed" to translation.commons?.messageDeliveryFailed,
            "messageDelivered" to translation.commons?.messageDelivered,
            "participantTyping" to translation.commons?.participantTyping,
            "selectOption" to translation.commons?.selectOption,
            "attachingFile" to translation.attachments?.attachingFile,
            "fileAttached" to translation.attachments?.fileAttached,
            "fileRemoved" to translation.attachments?.fileRemoved,
            "close" to translation.commons?.close,
        )
        // Returns the same instance it received, now mutated, so the caller's `settings` object
        // also carries the localization.
        return settings
    }
}
