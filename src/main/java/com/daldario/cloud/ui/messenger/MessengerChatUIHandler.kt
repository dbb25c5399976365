/*
 * Connects a messenger engine to the chat UI in both directions. Engine callbacks (state changes,
 * arriving messages, status changes, attachment events, typing) become chat elements, system
 * messages, bottom buttons, input state and accessibility announcements. User events (send, quick
 * options, card replies, attach and detach, typing, lifecycle) are passed back to the engine.
 * History arrives through a ChatDataProducer whose callbacks are wired in the first init block,
 * and it is rewritten before it refreshes or is prepended to the repository. One pending upload
 * lives in fileAttachment and is mirrored to filePreviewData for the input component, while
 * UIConfigAdapter applies MessengerSettings colours, language and markdown to the ChatUIProvider
 * whenever configuration arrives.
 */
package com.daldario.cloud.ui.messenger

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Log
import android.view.accessibility.AccessibilityManager
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.DividedSystemStatement
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.model.SystemStatement
import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.core.utils.Notification
import com.daldario.cloud.core.utils.getIntColor
import com.daldario.cloud.core.utils.runMain
import com.daldario.cloud.integration.bot.models.QuickOption
import com.daldario.cloud.integration.core.AccountInfo
import com.daldario.cloud.integration.core.AttachmentStatement
import com.daldario.cloud.integration.core.ChatListener
import com.daldario.cloud.integration.core.ConversationAutostartEventStatement
import com.daldario.cloud.integration.core.ConversationDisconnectEventStatement
import com.daldario.cloud.integration.core.EndedReason
import com.daldario.cloud.integration.core.ErrorEvent
import com.daldario.cloud.integration.core.FileAttachEventData
import com.daldario.cloud.integration.core.IncomingElementEvent
import com.daldario.cloud.integration.core.IncomingStatement
import com.daldario.cloud.integration.core.OutgoingAttachmentStatement
import com.daldario.cloud.integration.core.OutgoingStatement
import com.daldario.cloud.integration.core.PermissionsDialogEvent
import com.daldario.cloud.integration.core.QuickReplyIncomingStatement
import com.daldario.cloud.integration.core.QuickReplyOutgoingStatement
import com.daldario.cloud.integration.core.StateEvent
import com.daldario.cloud.integration.core.UnavailableEvent
import com.daldario.cloud.integration.core.UserEvent
import com.daldario.cloud.integration.core.configuration.ChatSettings
import com.daldario.cloud.integration.core.history.ChatDataProducer
import com.daldario.cloud.integration.core.history.ChatDataRequest
import com.daldario.cloud.integration.messenger.InternalError
import com.daldario.cloud.integration.messenger.MessageConfig
import com.daldario.cloud.integration.messenger.MessengerAccount
import com.daldario.cloud.integration.messenger.MessengerEngine
import com.daldario.cloud.integration.messenger.MessengerSettings
import com.daldario.cloud.integration.messenger.MessengerUIConfig
import com.daldario.cloud.integration.messenger.StateEventData
import com.daldario.cloud.integration.messenger.attachment.AttachmentFetcher
import com.daldario.cloud.integration.messenger.attachment.DefaultAttachmentFetcher
import com.daldario.cloud.integration.messenger.attachment.DownloadStatus
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.integration.messenger.attachment.FileType
import com.daldario.cloud.integration.messenger.attachment.UploadStatus
import com.daldario.cloud.integration.messenger.attachment.UploadableFile
import com.daldario.cloud.integration.messenger.carousel.CardAction
import com.daldario.cloud.integration.messenger.isReasonToFetchLatest
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.integration.messenger.translations.TranslationsLocaleParser
import com.daldario.cloud.integration.utils.specifyMimeType
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.accessibility.AccessibilityAnnouncementManager
import com.daldario.cloud.ui.accessibility.AnnouncementEvent
import com.daldario.cloud.ui.adapter.LocalizedDatestampFormatFactory
import com.daldario.cloud.ui.services.AlertDialogService
import com.daldario.cloud.ui.services.AttachmentSelector
import com.daldario.cloud.ui.services.AttachmentSelectorService
import com.daldario.cloud.ui.structure.LifecycleEvent
import com.daldario.cloud.ui.structure.configuration.ChatUIProvider
import com.daldario.cloud.ui.structure.configuration.ConfigurationRepository
import com.daldario.cloud.ui.structure.configuration.CustomViewConfig
import com.daldario.cloud.ui.structure.configuration.ProgressSpinnerConfig
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import com.daldario.cloud.ui.structure.configuration.SystemMessageConfig
import com.daldario.cloud.ui.structure.configuration.TimestampConfig
import com.daldario.cloud.ui.structure.configuration.TimestampStyle
import com.daldario.cloud.ui.structure.controller.ChatAvailability
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.structure.elements.ChatElementFactory
import com.daldario.cloud.ui.structure.elements.ContentChatElement
import com.daldario.cloud.ui.structure.elements.DividedSystemChatElement
import com.daldario.cloud.ui.structure.elements.LocalChatElement
import com.daldario.cloud.ui.structure.elements.QuickReplyChatElement
import com.daldario.cloud.ui.structure.handlers.ChatDelegate
import com.daldario.cloud.ui.structure.handlers.LiveChatUIHandler
import com.daldario.cloud.ui.structure.providers.CustomFileProvider
import com.daldario.cloud.ui.structure.providers.DefaultTranslationProvider
import com.daldario.cloud.ui.utils.CameraUtils
import com.daldario.cloud.ui.utils.DefaultFileCacher
import com.daldario.cloud.ui.utils.FileCacher
import com.daldario.cloud.ui.utils.applyTint
import com.daldario.cloud.ui.utils.getByteArray
import com.daldario.cloud.ui.utils.getDeviceLanguage
import com.daldario.cloud.ui.utils.getFileName
import com.daldario.cloud.ui.utils.toLocalizedSpannable
import com.daldario.cloud.ui.viewholder.toQuickReplyOption
import com.daldario.cloud.ui.views.ChatBottomButtonViewData
import com.daldario.cloud.ui.views.NoAvailableChatViewData
import com.daldario.cloud.ui.views.TypingViewData
import com.daldario.cloud.ui.views.adapters.BasicUIAdapter
import com.daldario.cloud.ui.views.adapters.BubbleContentUIAdapter
import com.daldario.cloud.ui.views.autocomplete.ChatInputData
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The default attachmentFetcher captures the constructor's engine and asks it for a fresh URL by
 * attachment id. Cached files written by openFile go through fileCacher, which destruct later
 * empties.
 */
class MessengerChatUIHandler(
    context: Context,
    override var engine: MessengerEngine,
    override val chatDataProducer: ChatDataProducer = ChatDataProducer.Default(),
    private val attachmentFetcher: AttachmentFetcher = DefaultAttachmentFetcher { id -> engine.refreshAttachmentUrl(id) },
    private val attachmentOpener: AttachmentOpener = ExternalAppAttachmentOpener(context),
    private val fileCacher: FileCacher = DefaultFileCacher(context),
    private var attachmentSelector: AttachmentSelector = AttachmentSelectorService()
) : LiveChatUIHandler(context), ChatListener {

    // Set by UIConfigAdapter.adaptConfig when the settings carry an active language, and null
    // until then. It is passed on to the typing indicator text, the chat input component and each
    // new UploadableFile.
    private var activeLanguage: Locale? = null

    // The single file being attached or ready to send. onSend consumes it into an attachment
    // statement, and it is dropped on end, detach, a cleared conversation or when the engine
    // refuses the file.
    private var fileAttachment: UploadableFile? = null

    // True between the background and foreground lifecycle events. While it is set, a non-operator
    // "Ended" state neither disables input nor reaches the listener, since handleLifecycleEvent
    // disconnected the engine itself.
    private var isAppMovedToBackground: Boolean = false

    // Every translation key is looked up through getBranding by its enum name, so branding entries
    // act as the translations for the selector, dialogs, announcements and upload card.
    private val translationProvider: DefaultTranslationProvider =
        object : DefaultTranslationProvider() {
            override fun translate(key: TranslationsKeys): String {
                return getBranding(key.name)
            }

            override fun translate(key: TranslationsKeys, fallback: String): String {
                return getBranding(key.name, fallback)
            }

            override fun translate(key: TranslationsKeys, fallback: Int): String {
                // The resource id is turned into its string first, so it serves only as the
                // fallback text when no branding entry exists.
                return getBranding(key.name, context.getString(fallback))
            }
        }
    private var alertDialogService: AlertDialogService = AlertDialogService(context, translationProvider)

    // Initializers run in textual order, so this block runs before filePreviewData and
    // configurationRepository exist. The callbacks are lambdas, so they reach those properties
    // only when the producer calls them.
    init {
        chatDataProducer.apply {
            onChatDataResponse = { chatDataRequest -> onChatDataResponse(chatDataRequest) }
            onChatStatementAdded = { chatStatement -> onChatStatementAdded(chatStatement) }
        }
        // The selector is rebuilt with the real translations. chatDelegateProvider reads
        // chatDelegate at call time, so a delegate attached later is still found, and the camera
        // flag is checked once here.
        attachmentSelector = AttachmentSelectorService(translationProvider,
            chatDelegateProvider = { chatDelegate },
            hasCameraAvailable = CameraUtils.isCameraAvailable(context)
        )
    }

    // Observed by the chat input as filePreviewCardData. It is written on the main thread, either
    // by setFilePreviewData or by the upload progress callback inside a Main coroutine; null hides
    // the preview card.
    private val filePreviewData: MutableLiveData<UploadableFile?> = MutableLiveData()

    private var announcementManager: AccessibilityAnnouncementManager = AccessibilityAnnouncementManager(
        (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager),
        translationProvider
    )

    // The UI is updated once the repository is stored in this property
    override val configurationRepository: ConfigurationRepository<MessengerSettings> =
        initConfigurationRepository(context)

    // Runs after configurationRepository has been assigned, so the settings built by
    // initChatSettings exist by then.
    init {
        updateConfigurationOnUI()

        queryInterception = null
    }

    // The adapter is created on first use, and only its adaptConfig function is kept. Because
    // UIConfigAdapter is an inner class, it can write activeLanguage and read translationProvider
    // on this handler.
    internal val adaptConfiguration: (Context?, MessengerSettings?, ChatUIProvider) -> Unit by lazy {
        UIConfigAdapter()::adaptConfig
    }

    // Turns the device locale into the language value that startChat adds as "language" extra
    // data. It is a var, so the mapping can be swapped.
    internal var parseLocaleToSupportedLanguage: (Locale) -> String = { locale -> TranslationsLocaleParser().parse(locale) }

    // The repository's settings are MessengerSettings from the start, as its typed reads expect.
    @Suppress("UNCHECKED_CAST")
    override fun <T : ChatSettings> initChatSettings(): T? = MessengerSettings() as T

    override fun isActive(): Boolean {
        return this.engine.isActive()
    }

    // Every statement built or posted here gets AsyncScope, including the system and start-up
    // messages.
    override fun getScope(): StatementScope {
        return StatementScope.AsyncScope
    }

    // true gives the "conversationStartedMessage" branding and false gives
    // "startConversationMessage". chatStarted passes isAutoStartSession, history passes whether
    // any statement came back, and failed history passes false.
    private fun createStartUpMessage(showConversationStartedMessage: Boolean): SystemStatement {
        val message = if (showConversationStartedMessage) {
            getBranding("conversationStartedMessage")
        } else {
            getBranding("startConversationMessage")
        }
        return SystemStatement(message, scope = getScope())
    }

    // The base startChat runs first. The repository's paging hook is then pointed at
    // loadPrecedingChatData with its default UserRequest reason, and this handler becomes the
    // engine's listener before prepare is called, so callbacks raised from prepare already reach
    // it.
    override fun startChat(accountInfo: AccountInfo) {
        super.startChat(accountInfo)
        chatRepository.loadPrecedingChatData = { loadPrecedingChatData() }
        engine.apply {
            chatListener = this@MessengerChatUIHandler
            accountInfo.info.addExtraData(
                "language" to parseLocaleToSupportedLanguage(getDeviceLanguage())
            )
            // Any other AccountInfo is wrapped, so the engine always receives a MessengerAccount
            // carrying the language extra data added above.
            prepare(accountInfo as? MessengerAccount ?: MessengerAccount(accountInfo))
        }
    }

    override fun endChat(forceClose: Boolean) {
        engine.end(forceClose)
    }

    override fun logoutFromAuthenticatedSession() {
        engine.logoutFromAuthenticatedSession()
    }

    override fun clearConversation() {
        engine.clearConversation()
    }

    override fun reconnectChat() {
        engine.reconnect()
    }

    // Input is enabled with a fresh ChatInputData, which enableChatInput fills with this handler's
    // send callback, hints and upload flags, and only then is the engine started.
    override fun onResume() {
        super.onResume()
        enableChatInput(ChatInputData())
        engine.start()
    }

    // The repository is destroyed before the base class and the engine. The cache directory that
    // openFile writes into is cleaned up last.
    override fun destruct() {
        chatRepository.destruct()
        super.destruct()

        engine.destruct()
        attachmentFetcher.destruct()
        fileCacher.cleanUpCacheDirectory()
    }

    override fun stateChanged(prevState: String, state: String, data: Any?) {
        Log.d(TAG, "stateChanged: prevState = $prevState, state = $state, data = $data")

        // The three flags come from StateEventData.Started. Any other data, null included, gives
        // false for all of them, so the session is treated as neither new, autostarted nor
        // resumed.
        when (state) {
            "Started" -> chatStarted((data as? StateEventData.Started)?.isNewSession() ?: false, (data as? StateEventData.Started)?.isAutoStartSession() ?: false, (data as? StateEventData.Started)?.isResumed() ?: false)
            "Ended" -> {
                // An operator ending adds a divider, a "startNewConversation" system message and
                // an announcement, disables input and offers a "startNew" bottom button.
                if (data == EndedReason.Operator) {
                    injectDividedSystemMessage(getBranding("conversationHasEnded"))
                    injectSystemMessage(getBranding("startNewConversation"))
                    announcementManager.announce(AnnouncementEvent.CONVERSATION_ENDED)
                    disableChatInput()
                    // runMain with coroutineDispatcher and scope hands component changes to the
                    // delegate; a null delegate simply skips the button.
                    chatDelegate.runMain(coroutineDispatcher, scope) { delegate ->
                        if (delegate != null) {
                            delegate.updateCmp(
                                "chatBottomButton",
                                ChatBottomButtonViewData(getBranding("startNew")) {
                                    // The spinner shown here stays until chatStarted finds and
                                    // removes it.
                                    delegate.updateCmp("ProgressSpinnerCmp")
                                    engine.start()
                                }
                            )
                        }
                    }
                } else {
                    // Other endings are shown, and passed on as a state event with their data,
                    // only while the app is in the foreground.
                    if (!isAppMovedToBackground) {
                        disableChatInput()
                        passStateEvent(StateEvent(state, getScope(), data))
                    }
                }
                // Every "Ended" path tries to detach the file. fileAttachment is then dropped even
                // when the engine refuses the detach, although the preview is cleared only on
                // success.
                detachFile()
                fileAttachment = null
            }
            "Closed" -> {
                // Unlike "Ended", an operator close adds no "startNewConversation" message, and
                // its button resumes through an availability check instead of calling engine.start
                // directly.
                if (data == EndedReason.Operator) {
                    injectDividedSystemMessage(getBranding("conversationHasEnded"))
                    disableChatInput()
                    chatDelegate.runMain(coroutineDispatcher, scope) { delegate ->
                        delegate?.updateCmp(
                            "chatBottomButton",
                            ChatBottomButtonViewData(getBranding("resumeConversation")) {
                                resumeConversation()
                            }
                        )
                    }
                } else if (data == EndedReason.SessionLimitReached || data == EndedReason.Logout) {
                    // Session limit and logout pass through unchanged, with their reason as data.
                    passStateEvent(state, data)
                } else if (data == EndedReason.ConversationCleared) {
                    conversationClearedSuccessfully(state, data)
                }
                // A cleared conversation skips detachFile here, because
                // conversationClearedSuccessfully already drops the file and clears its preview.
                if (data != EndedReason.ConversationCleared) {
                    detachFile()
                }
            }
            "Unavailable" -> handleUnavailableChat("Error")
            "Reconnected" -> {
                // An upload still in progress when the connection returns is restarted from the
                // bytes and name it kept. detachFile drops it, and attachFile builds a new
                // UploadableFile with status UPLOADING.
                fileAttachment?.let { uploadFile ->
                    if (uploadFile.status == UploadStatus.UPLOADING) {
                        detachFile()
                        attachFile(uploadFile.data, uploadFile.fileName)
                    }
                }
                passStateEvent(StateEvent(state, getScope(), data))
            }
            else -> passStateEvent(StateEvent(state, getScope(), data))
        }
    }

    // Sends the "on_clear_conversation" notification, then, through the delegate, empties the
    // repository, drops the file and its preview, and shows the no-available-chat screen tied to
    // ConversationCleared. The state event is passed on with its data.
    private fun conversationClearedSuccessfully(state: String, data: Any?) {
        chatDelegate?.notify(Notification("on_clear_conversation"))
        chatDelegate?.runMain(coroutineDispatcher, scope) { chatDelegate ->
            chatRepository.clear()
            fileAttachment = null
            clearFilePreview()
            showNoAvailableChatScreen(chatDelegate, EndedReason.ConversationCleared)
        }
        passStateEvent(state, data)
    }

    // The spinner and bottom button are removed before the NoAvailableChat component is shown. Its
    // button hides the component, shows the spinner, and then either reconnects the cleared
    // conversation or, for any other or null reason, calls startChat with the engine's current
    // account.
    private fun showNoAvailableChatScreen(chatDelegate: ChatDelegate, endedReason: EndedReason? = null) {
        chatDelegate.removeCmp("ProgressSpinnerCmp", false)
        chatDelegate.removeCmp("chatBottomButton", false)
        chatDelegate.updateCmp(
            "NoAvailableChatCmp",
            NoAvailableChatViewData(getBranding("startNewConversation"), getBranding("startNew")) {
                chatDelegate.removeCmp("NoAvailableChatCmp", false)
                chatDelegate.updateCmp("ProgressSpinnerCmp")
                if (endedReason == EndedReason.ConversationCleared) {
                    engine.clearConversationConnect()
                } else {
                    startChat(engine.account)
                }
            }
        )
    }

    private fun resumeConversation() {
        removeChatBottomButtonComponent()
        // engine is a var, so the local copy pins the instance the check was started for; the
        // callback starts that engine even if the property is reassigned meanwhile.
        val engine = engine
        ChatAvailability.checkAvailability(engine.account) {
            if (it.isAvailable) {
                engine.start()
            } else {
                // An unavailable result goes through passStateEvent as "Unavailable"; this path
                // does not pass through stateChanged.
                passStateEvent("Unavailable")
            }
        }
    }

    private fun injectDividedSystemMessage(message: String) {
        this.injectElement(DividedSystemChatElement(message, getScope()))
    }

    private fun removeChatBottomButtonComponent() {
        chatDelegate.runMain(coroutineDispatcher, scope) { it?.removeCmp("chatBottomButton", false) }
    }

    private fun removeProgressSpinnerComponent() {
        chatDelegate.runMain(coroutineDispatcher, scope) {
            it?.removeCmp("ProgressSpinnerCmp", false)
        }
    }

    // Input is enabled first. A new session empties the repository and injects a start-up message
    // whose text depends on isAutoStartSession, while a resumed one only gets
    // "conversationHasResumed". A started session that is neither adds nothing.
    private fun chatStarted(isNewSession: Boolean, isAutoStartSession: Boolean, isResumed: Boolean) {
        enableChatInput(true, ChatInputData())
        if (isNewSession) {
            runMain(coroutineDispatcher) {
                chatRepository.clear()
            }
            this.injectElement(createStartUpMessage(isAutoStartSession))
        } else {
            if (isResumed) {
                injectSystemMessage(getBranding("conversationHasResumed"))
            }
        }
        // A new StateEvent without data is passed on, so the Started flags do not reach the
        // listener.
        passStateEvent(StateEvent("Started", getScope()))

        // Leftover components from an ended or closed conversation are removed, but only if they
        // exist, and only when a delegate is present.
        chatDelegate?.run {
            if (componentExist("chatBottomButton")) {
                removeChatBottomButtonComponent()
            }

            if (componentExist("ProgressSpinnerCmp")) {
                removeProgressSpinnerComponent()
            }
        }
    }

    // A null reason becomes "NoConnection"; stateChanged always passes "Error". The UI is cleared
    // and "on_chat_end" is sent before the UnavailableEvent, whose text comes from a string lookup
    // with the reason as argument.
    private fun handleUnavailableChat(reason: String?) {
        val finalReason = reason ?: "NoConnection"
        clearChatUI()
        chatDelegate?.notify(Notification("on_chat_end"))
        passEvent(UnavailableEvent(false, finalReason, getScope(), getString("R.string.async_chat_unavailable", finalReason)))
    }

    // The settings must be MessengerSettings, since the plain cast throws otherwise. Colours and
    // language are applied to the UI configuration before handleConfiguration runs.
    override fun onConfiguration(settings: ChatSettings) {
        adaptConfiguration(getContext(), settings as MessengerSettings, configurationRepository.getUiConfiguration())
        handleConfiguration(settings)
    }

    // Settings of another type are ignored without error, and a null uiProvider leaves the stored
    // UI configuration as it was.
    override fun updateConfigurations(chatSettings: ChatSettings, uiProvider: ChatUIProvider?) {
        (chatSettings as? MessengerSettings)?.let { configurationRepository.setChatSettings(it) }
        uiProvider?.let { configurationRepository.setUiConfiguration(it) }
    }

    override fun onChatDisabled() {
        passStateEvent("Unavailable")
    }

    // Open quick-reply options are removed first, since answering makes them stale. The engine
    // receives the message only when injectElement produced an element, so a statement that yields
    // no element is neither sent nor announced.
    override fun post(message: ChatStatement) {
        removeAllQuickRepliesChatElements()

        message.scope = getScope()
        val element = this.injectElement(message)
        element?.let {
            Log.d(TAG, "post: message added to queue")
            engine.postMessage(message)
            announcementManager.announce(AnnouncementEvent.MESSAGE_SENT)
        }
    }

    override fun postAccepted(message: ChatStatement) {
        this.post(message)
    }

    // A full download of one file. Status changes and progress both refresh the statement's
    // element by its sId, and an ERROR status is also reported through onError.
    private fun downloadAttachment(fileData: DownloadableFile, statement: ChatStatement) {
        attachmentFetcher.fetch(
            fileData,
            { file -> onAttachmentFetchStatusChanged(file.status, statement) },
            { onAttachmentFetchProgressChanged(statement.sId, statement) }
        )
    }

    // Video opens from its downloadUrl. Other types need downloaded bytes, which are cached under
    // the file's name, or a random UUID name when there is none, and exposed through FileProvider
    // with CustomFileProvider's authority. Without a context nothing happens.
    private fun openFile(file: DownloadableFile) {
        getContext()?.let { context ->
            val uri = when (file.fileType) {
                FileType.VIDEO -> file.downloadUrl?.let { Uri.parse(it) }
                else -> file.data?.let { data ->
                    val cachedFile = fileCacher.cacheFile(file.fileName ?: UUID.randomUUID().toString(), data)
                    cachedFile?.let {
                        val authority = CustomFileProvider.getAuthority(context)
                        try {
                            FileProvider.getUriForFile(context, authority, it)
                        } catch (e: IllegalArgumentException) {
                            logFileProviderFailure(context, e, authority)
                            null
                        }
                    }
                }
            }
            uri?.let {
                // An unknown type gives an empty MIME type. A non-null result from the opener
                // counts as handled; a null uri or a null result falls through to the
                // attachment_open_error below.
                if (attachmentOpener.openFile(it, specifyMimeType(file.fileName) ?: "") != null) {
                    return
                }
            }
            onError(NRError(
                "attachment_open_error",
                InternalError.AttachmentOpenError.format())
            )
        }
    }

    // Logs the failing exception and authority, then looks up CustomFileProvider's registration
    // with no extra flags, so the provider's package can be compared with the application's. A
    // missing registration is logged instead of thrown.
    private fun logFileProviderFailure(context: Context, exception: IllegalArgumentException, authority: String) {
        // Log the original exception
        Log.e(TAG, "FileProvider.getUriForFile() failed with the following exception: " +
                "${exception::class.java.name}: ${exception.message}\n" +
                "authority: $authority")

        // Provide context about the FileProvider's configuration for debugging
        try {
            val providerInfo = context.packageManager.getProviderInfo(
                ComponentName(context, CustomFileProvider::class.java),
                0
            )
            Log.e(TAG, "CustomFileProvider info:\n" +
                        "  packageName: ${providerInfo.packageName}\n" +
                        "  applicationInfo.packageName: ${providerInfo.applicationInfo.packageName}")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "CustomFileProvider not found for this context.", e)
        }
    }

    // The waiting indicator takes whatever produceChatData returns. onChatDataResponse turns it
    // off again when a response arrives.
    internal fun loadPrecedingChatData(
        chatDataRequest: ChatDataRequest = ChatDataRequest(ChatDataRequest.RequestReason.UserRequest)
    ) {
        this.waiting(chatDataProducer.produceChatData(chatDataRequest))
    }

    // Without a response, a Timeout or Error for a reason that isReasonToFetchLatest accepts
    // injects the "startConversationMessage" start-up message, while any other status adds
    // nothing. In both cases the waiting indicator is already off.
    internal fun onChatDataResponse(chatDataRequest: ChatDataRequest) {
        waiting(false)
        chatDataRequest.apply {
            if (response == null) {
                if (failedToFetchLatestHistory(this)) {
                    injectElement(createStartUpMessage(false))
                }
            } else {
                response?.let {
                    Log.d(TAG, "onChatDataResponse: got chatDataRequest status = $requestStatus, ${it.statements.size}")

                    // Autostart event statements are never shown and are dropped before any
                    // rewriting.
                    val statements = it.statements
                        .filter { statement -> statement !is ConversationAutostartEventStatement }
                        .toMutableList()

                    // Indices are taken up front, as a statement may be appended while walking the list
                    statements.indices.forEach { index ->
                        when (val chatStatement = statements[index]) {
                            is ConversationDisconnectEventStatement -> statements[index] = DividedSystemStatement(getBranding("conversationHasEnded"))
                            is QuickReplyIncomingStatement -> {
                                // In history, a quick-reply message is shown as plain text only,
                                // keeping its text, timestamp and scope.
                                statements[index] = IncomingStatement(chatStatement.text, chatStatement.timestamp, chatStatement.scope)

                                // Only a trailing quick reply gets its options back, appended
                                // after the text. For example, with an empty repository, [A, QR]
                                // becomes [A, Incoming(QR text), QR].
                                if (statements.lastIndex == index) {
                                    // The options are skipped only when the last element is a
                                    // LocalChatElement with status -1. A last element of another
                                    // type gives null, which differs from -1, so they are
                                    // appended.
                                    chatRepository.chatData.also { chatData ->
                                        if (chatData.isEmpty()
                                            || (chatData.last() as? LocalChatElement)?.status() != -1) {
                                            statements.add(chatStatement)
                                        }
                                    }
                                }
                            }
                            else -> {}
                        }
                    }

                    // This is measured before filtering, so an autostart-only history counts as
                    // started. For example, [Autostart] with hasMore false yields just
                    // [conversationStartedMessage].
                    val wasConversationStarted = it.statements.isNotEmpty()
                    // When no older history remains, the start-up message is put first and takes
                    // the first statement's timestamp. With an empty list it keeps its own
                    // timestamp.
                    val finalStatements = (if (!it.hasMore) {
                        statements.apply {
                            add(0, createStartUpMessage(wasConversationStarted).also { startUpMessage ->
                                getOrNull(0)?.let { first -> startUpMessage.timestamp = first.timestamp }
                            })
                        }
                    } else {
                        statements
                    }).takeIf { list -> list.isNotEmpty() }

                    finalStatements?.let { list ->
                        injectElements(list) { elements ->
                            when (chatDataRequest.reason) {
                                // Initial and reconnection loads replace the whole repository,
                                // while any other reason, such as paging, prepends the older
                                // elements.
                                ChatDataRequest.RequestReason.InitialRequest, ChatDataRequest.RequestReason.ReconnectionRequest -> refreshRepository(elements)
                                else -> addAtTop(elements)
                            }
                        }
                    }

                    // Previews are fetched for the rewritten list, which includes an appended
                    // quick reply. Only AttachmentStatement entries start a fetch.
                    statements.forEach { chatStatement -> fetchAttachmentMetaData(chatStatement) }
                }
            }
        }
    }

    // Called by the producer for a statement it adds. If the last element is a divider from an
    // ended conversation, resumeConversation first checks availability and restarts the engine. A
    // content element created here is marked with status 1.
    internal fun onChatStatementAdded(chatStatement: ChatStatement) {
        fetchAttachmentMetaData(chatStatement)

        removeAllQuickRepliesChatElements()
        if (chatRepository.chatData.lastOrNull() is DividedSystemChatElement) {
            resumeConversation()
        }

        (this.injectElement(chatStatement) as? ContentChatElement)?.let {
            it.setStatus(1)
        }
    }

    // Only Timeout and Error can count as a failure, and then only for reasons that
    // isReasonToFetchLatest accepts.
    private fun failedToFetchLatestHistory(chatDataRequest: ChatDataRequest): Boolean {
        return when (chatDataRequest.requestStatus) {
            ChatDataRequest.RequestStatus.Timeout, ChatDataRequest.RequestStatus.Error -> {
                chatDataRequest.reason.isReasonToFetchLatest()
            }
            else -> false
        }
    }

    private fun refreshRepository(statements: List<ChatElement>) {
        chatRepository.runMain { it.refresh(statements) }
    }

    private fun addAtTop(statements: List<ChatElement>) {
        chatRepository.runMain { it.addAll(0, statements) }
    }

    // The text of each system statement is used as a branding key and falls back to itself. The
    // batch is appended in one call and announced once, whatever its size.
    override fun messageArrived(chatStatements: List<ChatStatement>) {
        chatStatements.forEach {
            if (it is SystemStatement) {
                it.text = getBranding(it.text, it.text)
            }
        }
        injectElements(chatStatements) { elements -> chatRepository.addAll(elements) }
        announcementManager.announce(AnnouncementEvent.NEW_MESSAGE_RECEIVED)
    }

    // Previews are requested before injection, and old quick-reply options are removed. Outgoing
    // statements are marked with status 1 without an announcement, while any other injected
    // statement is announced as newly received.
    override fun messageArrived(chatStatement: ChatStatement) {
        Log.d(TAG, "messageArrived: injecting [${chatStatement.sId}] message to chat.")
        fetchAttachmentMetaData(chatStatement)

        removeAllQuickRepliesChatElements()
        if (chatStatement is QuickReplyIncomingStatement) {
            splitQuickReplies(chatStatement)
        } else {
            this.injectElement(chatStatement)?.let { element ->
                when (chatStatement) {
                    is OutgoingStatement -> updateStatus(element as ContentChatElement, 1)
                    else -> announcementManager.announce(AnnouncementEvent.NEW_MESSAGE_RECEIVED)
                }
            }
        }
    }

    // One preview fetch starts per attachment, and each callback refreshes the whole statement's
    // element by its sId.
    private fun fetchAttachmentMetaData(chatStatement: ChatStatement) {
        if (chatStatement is AttachmentStatement) {
            chatStatement.attachments.forEach { fileData ->
                attachmentFetcher.fetchPreview(fileData,
                    { file -> onAttachmentFetchStatusChanged(file.status, chatStatement) },
                    { onAttachmentFetchProgressChanged(chatStatement.sId, chatStatement) }
                )
            }
        }
    }

    // Errors are reported, but the element is refreshed in every case, so it can show the failed
    // state.
    private fun onAttachmentFetchStatusChanged(downloadStatus: DownloadStatus, statement: ChatStatement) {
        if (downloadStatus is DownloadStatus.ERROR) {
            onError(downloadStatus.toNRError())
        }
        this.updateWithStatement(statement.sId, statement)
    }

    private fun onAttachmentFetchProgressChanged(statementId: String, statement: ChatStatement) {
        this.updateWithStatement(statementId, statement)
    }

    // The ids are collected first, and removal then works through that separate list.
    private fun removeAllQuickRepliesChatElements() {
        with(chatRepository.chatData) {
            if (isNotEmpty()) {
                this.filterIsInstance<QuickReplyChatElement>().map { it.eId }
                    .forEach(::removeElement)
            }
        }
    }

    // One incoming quick reply becomes two elements with the same text and timestamp: a plain text
    // bubble, then the options element.
    private fun splitQuickReplies(chatStatement: ChatStatement) {
        this.injectElement(IncomingStatement(chatStatement.text, chatStatement.timestamp, chatStatement.scope))
        // The cast inside this call smart-casts chatStatement, which is why quickReplyTexts can be
        // read below. Callers must pass a QuickReplyIncomingStatement.
        this.injectElement(QuickReplyIncomingStatement(
            chatStatement.text,
            chatStatement.timestamp,
            chatStatement.scope,
            (chatStatement as QuickReplyIncomingStatement).quickReplies
        ))

        announcementManager.announce(AnnouncementEvent.QUICK_REPLY_OPTIONS, chatStatement.quickReplyTexts)
    }

    // Every status updates the element. Only 1 (announced as delivered) and -3 (announced as
    // failed) produce an announcement.
    override fun messageStatusChanged(message: ChatStatement, status: Int) {
        updateStatus(message, status)
        when (status) {
            1 -> announcementManager.announce(AnnouncementEvent.MESSAGE_DELIVERED)
            -3 -> announcementManager.announce(AnnouncementEvent.MESSAGE_DELIVERY_FAILED)
            else -> { }
        }
    }

    // With a statement, the element is rebuilt from it; with null, the element is only refreshed
    // by its id.
    override fun messageChanged(id: String, message: ChatStatement?) {
        if (message != null) {
            updateWithStatement(id, message)
        } else {
            updateElement(id)
        }
    }

    // The engine's id is stored on the pending file, so onAttachmentUploaded can match it and
    // detachFile can name it. The name and bytes passed here are not used.
    override fun onAttachmentAdded(id: String, fileName: String?, fileData: ByteArray?) {
        fileAttachment?.id = id
    }

    override fun onAttachmentRefreshed(id: String, fileName: String?, downloadUrl: String?) {
        attachmentFetcher.fileUpdated(id, fileName, downloadUrl)
    }

    // Uploads with another id are ignored, so a late callback for a replaced file leaves the
    // current one untouched.
    override fun onAttachmentUploaded(id: String, fileName: String?, downloadUrl: String?) {
        fileAttachment?.let { file ->
            if (file.id == id) {
                file.fileName = fileName
                file.downloadUrl = downloadUrl
                fetchAttachmentPreview()
            }
        }
    }

    // Images and videos stay UPLOADING until their preview arrives, while other types are marked
    // SUCCESS and shown at once.
    private fun fetchAttachmentPreview() {
        fileAttachment?.also { file ->
            when (file.fileType) {
                FileType.IMAGE, FileType.VIDEO -> attachmentFetcher.fetchPreview(file.toDownloadableFile(), ::onAttachmentPreviewStatusChange)
                else -> {
                    file.status = UploadStatus.SUCCESS
                    setFilePreviewData(file)
                }
            }
        }
    }

    // Only a downloaded preview or an error changes the card; other statuses are ignored. Nothing
    // happens if the file was dropped meanwhile.
    private fun onAttachmentPreviewStatusChange(file: DownloadableFile) {
        when (file.status) {
            is DownloadStatus.DOWNLOADED -> {
                fileAttachment?.let {
                    it.preview = file.preview
                    it.status = UploadStatus.SUCCESS
                    setFilePreviewData(it)
                }
            }
            is DownloadStatus.ERROR -> {
                fileAttachment?.let {
                    it.status = UploadStatus.FAILURE
                    setFilePreviewData(it)
                }
            } else -> { }
        }
    }

    // The branded text is localized with activeLanguage before being shown in the liveTypingCmp
    // component.
    override fun showTypingIndicator() {
        chatDelegate.runMain(coroutineDispatcher, scope) { delegate ->
            delegate?.updateCmp(
                "liveTypingCmp",
                TypingViewData(getBranding("typingIndicator")
                    .toLocalizedSpannable(activeLanguage))
            )
        }
        announcementManager.announce(AnnouncementEvent.TYPING_INDICATOR)
    }

    override fun hideTypingIndicator() {
        chatDelegate.runMain(coroutineDispatcher, scope) { delegate ->
            delegate?.apply {
                removeCmp("liveTypingCmp", false)
            }
        }
    }

    // For an upload failure, the card currently shown is marked FAILURE and announced. The base
    // class still handles this error, as it does for validation and authentication errors.
    override fun onError(error: NRError) {
        when (error.errorCode) {
            "attachment_uploading_error" -> {
                chatDelegate.runMain(coroutineDispatcher, scope) { it?.notify(Notification("upload_failed")) }

                filePreviewData.value?.let {
                    it.status = UploadStatus.FAILURE
                    setFilePreviewData(it)
                }
                super<LiveChatUIHandler>.onError(error)
            }
            "attachment_refresh_error" -> attachmentFetcher.fileUpdateFailed(error.data as String)
            "attachment_validation_error" -> {
                clearFilePreview()

                super<LiveChatUIHandler>.onError(error)
            }
            "client_not_authenticated_error" -> {
                // The no-available-chat screen shown here has no ended reason, so its button calls
                // startChat with engine.account.
                chatDelegate?.runMain(coroutineDispatcher, scope) { chatDelegate -> showNoAvailableChatScreen(chatDelegate) }

                super<LiveChatUIHandler>.onError(error)
            }
            else -> super<LiveChatUIHandler>.onError(error)
        }
    }

    // Only enabling fills in the data. Missing "UploadFile" or "UploadMedia" settings count as
    // off, while autocomplete and typing monitoring are always switched off and sending is routed
    // to onSend.
    override fun enableChatInput(enable: Boolean, cmpData: ChatInputData?) {
        if (enable) {
            val uploadFile = configurationRepository.getChatSettings().isEnabled("UploadFile") ?: false
            val uploadMedia = configurationRepository.getChatSettings().isEnabled("UploadMedia") ?: false
            cmpData?.apply {
                autocompleteEnabled = false
                typingMonitoringEnabled = false
                onSend = { text -> this@MessengerChatUIHandler.onSend(text.toString()) }
                inputEnabled = true
                attachButtonContentDescription = getBranding("attachButton")
                attachMediaButtonContentDescription = getBranding("attachMediaButton")
                sendButtonContentDescription = getBranding("send")
                inputHints.idleHint = getBranding("inputMessagePlaceholder")
                uploadFileEnabled = uploadFile
                uploadMediaEnabled = uploadMedia
                filePreviewCardData = filePreviewData
                activeComponentLanguage = this@MessengerChatUIHandler.activeLanguage
            }
        }
        super.enableChatInput(enable, cmpData)
    }

    private fun enableChatInput(cmpData: ChatInputData?) {
        enableChatInput(true, cmpData)
    }

    private fun disableChatInput() {
        enableChatInput(false, null)
    }

    // Blank text with no file is dropped. Text that is blank or whitespace still goes out with a
    // file, so "  " plus a file gives an OutgoingAttachmentStatement whose text is "  ".
    private fun onSend(text: String) {
        if (text.trim().isEmpty() && fileAttachment == null) {
            return
        }
        val outgoingStatement = fileAttachment?.let { uploadableFile ->
            OutgoingAttachmentStatement(
                text,
                scope = getScope(),
                inputSource = this.inputSource.name,
                attachments = listOf(uploadableFile.toDownloadableFile())
            ).also {
                // The card is cleared and the file released as soon as the statement is built,
                // before post runs.
                clearFilePreview()
                fileAttachment = null
            }
        } ?: run {
            OutgoingStatement(text, getScope(), this.inputSource.name)
        }
        post(outgoingStatement)
    }

    // The file is read on ioDispatcher. onAttach runs after attachFile returns, whether the file
    // was accepted or not.
    private fun handleFileAttachAction(event: FileAttachEventData) {
        val uri = event.uri
        val onAttach = event.onAttach
        scope.launch(ioDispatcher) {
            attachFile(uri)
            onAttach?.invoke()
        }
    }

    // A missing display name falls back to the URI string. When the bytes cannot be read, an
    // attachment_validation_error goes straight to the listener rather than through onError, and
    // the preview is cleared.
    private fun attachFile(uri: Uri) {
        val fileByteArray = uri.getByteArray(getContext())
        val fileName = uri.getFileName(getContext()) ?: uri.toString()

        if (fileByteArray != null) {
            attachFile(fileByteArray, fileName)
        } else {
            Log.e(TAG, "Failed to select attachment")
            listener?.handleEvent("error", ErrorEvent(NRError("attachment_validation_error", "Failed to read file: $fileName")))

            clearFilePreview()
        }
    }

    // Nothing happens when the bytes or the name is null. fileAttachment is set before
    // engine.attachFile, so the progress callback and onAttachmentAdded can find it. The preview
    // is published only when the engine accepts the file; a refused file is dropped again.
    private fun attachFile(fileBytes: ByteArray?, fileName: String?) {
        if (fileBytes != null && fileName != null) {
            // The labels are translated once, here, so the card keeps the language that was active
            // at attach time.
            fileAttachment = UploadableFile(
                fileName,
                fileBytes.size.toLong(),
                data = fileBytes,
                status = UploadStatus.UPLOADING,
                translation = mapOf(
                    TranslationsKeys.attachError to translationProvider.translate(TranslationsKeys.attachError),
                    TranslationsKeys.image to translationProvider.translate(TranslationsKeys.image),
                    TranslationsKeys.audio to translationProvider.translate(TranslationsKeys.audio),
                    TranslationsKeys.video to translationProvider.translate(TranslationsKeys.video),
                    TranslationsKeys.document to translationProvider.translate(TranslationsKeys.document),
                    TranslationsKeys.file to translationProvider.translate(TranslationsKeys.file),
                    TranslationsKeys.attaching to translationProvider.translate(TranslationsKeys.attaching),
                    TranslationsKeys.attached to translationProvider.translate(TranslationsKeys.attached),
                    TranslationsKeys.removeFile to translationProvider.translate(TranslationsKeys.removeFile)
                ),
                locale = activeLanguage
            )
            // The engine's Boolean result decides acceptance. Each progress update reads
            // fileAttachment when it runs on Main, so progress arriving after a detach changes
            // nothing.
            if (engine.attachFile(fileBytes, fileName) { uploadProgress ->
                    val progress = uploadProgress.toFloat()
                    scope.launch(Dispatchers.Main) {
                        fileAttachment?.let { file ->
                            file.progress = progress
                            filePreviewData.value = file
                        }
                    }
                }) {
                setFilePreviewData(fileAttachment)
            } else {
                fileAttachment = null
            }
        }
    }

    // The engine decides; on false, the file and its preview stay as they are. The id is null
    // until onAttachmentAdded has supplied it.
    private fun detachFile() {
        if (engine.detachFile(fileAttachment?.id)) {
            fileAttachment = null
            clearFilePreview()
        }
    }

    /**
     * @param data must be nullable for clearing case
     */
    private fun setFilePreviewData(data: UploadableFile?) {
        // LiveData.value may only be set on the main thread, hence the Main coroutine. Each status
        // gets its own announcement, and null clears the card silently.
        scope.launch(Dispatchers.Main) {
            filePreviewData.value = data

            when (data?.status) {
                UploadStatus.UPLOADING -> announcementManager.announce(AnnouncementEvent.ATTACHING_FILE)
                UploadStatus.SUCCESS -> announcementManager.announce(AnnouncementEvent.FILE_ATTACHED)
                UploadStatus.FAILURE -> announcementManager.announce(AnnouncementEvent.ATTACH_ERROR)
                else -> { }
            }
        }
    }

    private fun clearFilePreview() {
        setFilePreviewData(null)
    }

    // A UserEvent goes first to the base handleUserAction and then to handleUserEvent. ErrorEvents
    // are forwarded to the listener, and a PermissionsDialogEvent acts only when its name is
    // "cameraPermissionDialog".
    override fun handleEvent(name: String, event: Event) {
        when (event) {
            is UserEvent -> {
                handleUserAction(event)
                handleUserEvent(event)
            }
            is LifecycleEvent -> handleLifecycleEvent(event)
            is ErrorEvent -> listener?.handleEvent("error", event)
            is PermissionsDialogEvent -> {
                if ("cameraPermissionDialog" == name) {
                    alertDialogService.showCameraPermissionsDialog()
                }
            }
            else -> super.handleEvent(name, event)
        }
    }

    // Unlisted actions are ignored. Each listed action expects the data type it casts to, and the
    // cast throws for any other.
    private fun handleUserEvent(event: UserEvent) {
        when (event.action) {
            "attachment_download" -> handleAttachmentDownload(event)
            "attachment_open" -> openFile(event.data as DownloadableFile)
            "quick_option_selection" -> handleQuickOptionSelection(event)
            "card_reply_selection" -> engine.sendCardReply(event.data as CardAction)
            "file_attach" -> handleFileAttachAction(event.data as FileAttachEventData)
            "file_upload" -> attachmentSelector.handleAttachmentSelectionRequest(
                (configurationRepository.getChatSettings() as MessengerSettings).fileAttachment)
            "file_detach" -> {
                detachFile()
                announcementManager.announce(AnnouncementEvent.FILE_REMOVED)
            }
            // Only typing in progress (or a changed input source) is sent, not its stop.
            "userTyping" -> if (event.data == true) engine.sendUserTypingEvent()
            "link_clicked" -> passEvent(event)
        }
    }

    // Going to the background disconnects the engine and sets the flag that hides the resulting
    // ending. Any other state is only logged, with an exception attached for its stack trace.
    private fun handleLifecycleEvent(event: LifecycleEvent) {
        when {
            event.state == LifecycleEvent.ACTIVITY_GOES_BACKGROUND -> {
                isAppMovedToBackground = true
                engine.disconnect()
            }
            event.state == LifecycleEvent.ACTIVITY_COMES_FOREGROUND -> {
                isAppMovedToBackground = false
                engine.connectToClientFromBackground()
            }
            else -> {
                val message = "LifecycleEvent has invalid state: ${event.state}"
                Log.e(TAG, message, IllegalStateException(message))
            }
        }
    }

    // A download event must be an IncomingElementEvent, since its statement is the element
    // refreshed while the file downloads.
    private fun handleAttachmentDownload(event: UserEvent) {
        downloadAttachment(
            event.data as DownloadableFile,
            (event as IncomingElementEvent).statement
        )
    }

    // The chosen option is posted like typed text, so post removes the open options first.
    private fun handleQuickOptionSelection(event: UserEvent) {
        val option = (event.data as QuickOption).toQuickReplyOption()
        val statement = QuickReplyOutgoingStatement(option, getScope(), inputSource.name)
        this.post(statement)
    }

    override fun updateCustomAttributes(customAttributes: Map<String, String>) {
        engine.updateCustomAttributes(customAttributes)
    }

    inner class UIConfigAdapter {

        /**
         * The resource is mutated before tinting, so the tint is applied to this copy and not to
         * the shared drawable state. A plain ColorDrawable is used when the resource or the tint
         * yields null.
         */
        private fun messageColor(context: Context, messageColor: String, adapter: BasicUIAdapter, drawableId: Int) {
            val intColor = messageColor.getIntColor()
            // An existing background is tinted in place
            if (adapter.uiBackground?.applyTint(intColor) != null) {
                return
            }
            adapter.uiBackground = context.getDrawable(drawableId)?.mutate()?.applyTint(intColor)
                ?: ColorDrawable(intColor)
        }

        /**
         * The avatar is removed only when it is explicitly false; null leaves it. Font size takes
         * effect only together with a font colour.
         */
        private fun BubbleContentUIAdapter.applyConfig(context: Context, config: MessageConfig, drawableId: Int): BubbleContentUIAdapter {
            if (config.enableAvatar == false) {
                this.avatar = null
            }

            config.messageColor?.let { messageColor(context, it, this, drawableId) }

            config.progressBarColor?.let { progressBarColor = it.getIntColor() }

            config.messageFontColor?.let { textStyle = StyleConfig(config.messageFontSize, it.getIntColor()) }

            return this
        }

        private fun CustomViewConfig.applyConfig(context: Context, config: MessageConfig, drawableId: Int): CustomViewConfig {
            config.messageColor?.let { messageColor(context, it, this, drawableId) }

            config.messageFontColor?.let { styleConfig = StyleConfig(config.messageFontSize, it.getIntColor()) }

            return this
        }

        /**
         * Without messageColor, spinnerColor is set to null rather than left as it was.
         */
        private fun ProgressSpinnerConfig.applyConfig(config: MessageConfig): ProgressSpinnerConfig {
            spinnerColor = config.messageColor?.run { getIntColor() }
            return this
        }

        private fun SystemMessageConfig.applyConfig(context: Context, config: MessageConfig, drawableId: Int): SystemMessageConfig {
            config.messageColor?.let { messageColor(context, it, this, drawableId) }

            config.messageFontColor?.let { styleConfig = StyleConfig(config.messageFontSize, it.getIntColor()) }

            return this
        }

        /**
         * Nothing is applied when the settings or context are null. Incoming and outgoing bubbles
         * get configure callbacks that style each adapter they receive, while the other providers
         * are changed directly.
         */
        internal fun adaptConfig(context: Context?, messengerSettings: MessengerSettings?, chatUIProvider: ChatUIProvider) {
            if (messengerSettings == null || context == null) {
                return
            }

            (messengerSettings.uiSettings as? MessengerUIConfig)?.let { uiConfig ->
                uiConfig.incomingUI?.takeUnless { it.isEmpty() }?.let { config ->
                    chatUIProvider.chatElementsUIProvider.incomingUIProvider.configure = { adapter ->
                        adapter.applyConfig(context, config, R.drawable.incoming_back)
                    }
                }
                // The outgoing configuration also styles the disconnect and no-available views,
                // the spinner, the quick-reply options and the carousel.
                uiConfig.outgoingUI?.takeUnless { it.isEmpty() }?.let { config ->
                    chatUIProvider.chatElementsUIProvider.outgoingUIProvider.configure = { adapter ->
                        adapter.applyConfig(context, config, R.drawable.outgoing_back)
                    }

                    chatUIProvider.conversationDisconnectUIProvider.customViewConfig.applyConfig(context, config, R.drawable.conversation_resume_rectangle)
                    chatUIProvider.noAvailableChatUIProvider.noAvailableChatConfig.applyConfig(context, config, R.drawable.conversation_resume_rectangle)
                    chatUIProvider.progressSpinnerUIProvider.progressSpinnerConfig.applyConfig(config)

                    chatUIProvider.chatElementsUIProvider.incomingUIProvider.quickReplyUIProvider.optionsStyleConfig.apply {
                        color = config.messageColor?.getIntColor()
                        size = config.messageFontSize
                    }

                    chatUIProvider.chatElementsUIProvider.incomingUIProvider.carouselUIProvider.apply {
                        val backgroundColor = config.messageColor?.getIntColor()
                        setupColors(config.messageFontColor?.getIntColor(), backgroundColor)
                        setupTranslations(
                            TranslationsKeys.close to translationProvider.translate(
                                TranslationsKeys.close)
                        )
                    }
                }
                // System and divided system messages share one configuration and the same
                // background drawable.
                uiConfig.systemUI?.takeUnless { it.isEmpty() }?.let { config ->
                    chatUIProvider.chatElementsUIProvider.systemUIProvider.systemMessageConfig.applyConfig(context, config, R.drawable.system_back)
                    chatUIProvider.chatElementsUIProvider.dividedSystemUIProvider.systemMessageConfig.applyConfig(context, config, R.drawable.system_back)
                }
            }

            // The language tag sets the datestamp format and activeLanguage, and builds a
            // timestamp style from the locale's short time pattern.
            messengerSettings.activeLanguage?.let { language ->
                val locale = Locale.forLanguageTag(language)
                chatUIProvider.datestampUIProvider.uiConfig.setDatestampFormatFactory(LocalizedDatestampFormatFactory(locale))

                this@MessengerChatUIHandler.activeLanguage = locale
                chatUIProvider.timestampUIProvider.setUiConfig(TimestampConfig(
                    true,
                    TimestampStyle((DateFormat.getTimeInstance(DateFormat.SHORT, locale) as SimpleDateFormat).toLocalizedPattern(),
                        10, ContextCompat.getColor(context, R.color.colorTextSemiDark), null, locale)))
            }

            // Markdown is only ever switched on here, never off.
            // ChatElementFactory.markdownEnabled is a shared flag, so it affects every element
            // the factory builds.
            if (messengerSettings.isEnabled("Markdown") == true) {
                ChatElementFactory.markdownEnabled = true
                chatUIProvider.chatInputUIProvider.uiConfig.markdownEnabled = true
            }
        }
    }
}
