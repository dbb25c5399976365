/*
 * Runs one messenger conversation on top of a MessagingClient. prepare loads the configuration,
 * create builds the client and picks an authorized, authenticated or plain connection, and the
 * client's state, message and event callbacks move a string-keyed ChatState through states such as
 * Connecting, Started, Ending and Closed. Outgoing messages wait in a MessagesQueue and agent
 * messages wait in a buffered channel. Both are paused while connecting or fetching the latest
 * history, and onChatStart resumes them. History requests run one at a time with a timeout job.
 * Failures become NRError values sent to chatListener.
 */
package com.daldario.cloud.integration.messenger

import android.content.Context
import android.util.Log
import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.utils.ErrorException
import com.daldario.cloud.core.utils.IOScope
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.core.utils.SystemUtil
import com.daldario.cloud.core.utils.getAs
import com.daldario.cloud.core.utils.lazyM
import com.daldario.cloud.core.utils.log
import com.daldario.cloud.integration.core.ChatListener
import com.daldario.cloud.integration.core.ChatState
import com.daldario.cloud.integration.core.ConversationDisconnectEventStatement
import com.daldario.cloud.integration.core.EndedReason
import com.daldario.cloud.integration.core.FunctionScheduler
import com.daldario.cloud.integration.core.OutgoingStatement
import com.daldario.cloud.integration.core.QuickReplyOutgoingStatement
import com.daldario.cloud.integration.core.SimpleScheduler
import com.daldario.cloud.integration.core.StateData
import com.daldario.cloud.integration.core.configuration.ChatSettings
import com.daldario.cloud.integration.core.configuration.ConfigurationLoadStrategy
import com.daldario.cloud.integration.core.history.ChatDataProducer
import com.daldario.cloud.integration.core.history.ChatDataRequest
import com.daldario.cloud.integration.core.history.ChatDataRequest.RequestReason
import com.daldario.cloud.integration.core.history.ChatDataRequest.RequestStatus
import com.daldario.cloud.integration.core.history.ChatDataResponse
import com.daldario.cloud.integration.messenger.carousel.CardAction
import com.daldario.cloud.integration.messenger.translations.TranslationsFileDataSource
import com.daldario.cloud.integration.messenger.translations.TranslationsRemoteDataSource
import com.daldario.cloud.integration.messenger.translations.TranslationsRepository
import com.daldario.cloud.integration.messenger.translations.TranslationsRepositoryImpl
import com.daldario.cloud.integration.utils.toButtonResponse
import com.daldario.cloud.integration.utils.toStatement
import com.daldario.cloud.messenger.transport.core.ApplicationType
import com.daldario.cloud.messenger.transport.core.Attachment
import com.daldario.cloud.messenger.transport.core.ButtonResponse
import com.daldario.cloud.messenger.transport.core.CustomAttributesStore
import com.daldario.cloud.messenger.transport.core.ErrorCode
import com.daldario.cloud.messenger.transport.core.FileAttachmentProfile
import com.daldario.cloud.messenger.transport.core.InternalConfigurationFactory
import com.daldario.cloud.messenger.transport.core.Message
import com.daldario.cloud.messenger.transport.core.MessageEvent
import com.daldario.cloud.messenger.transport.core.MessagingClient
import com.daldario.cloud.messenger.transport.core.MessengerTransportSDK
import com.daldario.cloud.messenger.transport.core.StateChange
import com.daldario.cloud.messenger.transport.core.events.Event
import com.daldario.cloud.messenger.transport.util.EncryptedVault
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Builds the transport configuration from the account. Logging defaults to true when the account
 * leaves it null.
 */
fun MessengerAccount.configuration(reconnectionTimeout: Long = 300L) =
    InternalConfigurationFactory.create(
        this.deploymentId,
        this.domain,
        ApplicationType.MESSENGER_SDK,
        "1.20.0",
        this.logging ?: true,
        reconnectionTimeout,
        useAutoCountryIndicator = true
    )

/**
 * Puts only the message id into the log text, not the message body.
 */
fun Message.log() = "[Message: [id: $id]]"

/**
 * True only for ReconnectionRequest and InitialRequest. In produceChatData these two reasons pause
 * message transit and invalidate the client's conversation cache before the fetch starts.
 */
fun ChatDataRequest.RequestReason.isReasonToFetchLatest() =
    this == ChatDataRequest.RequestReason.ReconnectionRequest || this == ChatDataRequest.RequestReason.InitialRequest

@Deprecated(message = "Will be removed in a future release")
class MessengerChat constructor(
    context: Context,
    translationsRepository: TranslationsRepository = TranslationsRepositoryImpl(
        remoteDataSource = TranslationsRemoteDataSource(),
        fileDataSource = TranslationsFileDataSource(context),
    ),
    configurationLoadStrategy: ConfigurationLoadStrategy = DefaultMessengerLoadStrategy(
        translationsRepository
    ),
    private val messageSendScheduler: FunctionScheduler = SimpleScheduler(),
) : MessengerEngine, ChatDataProducer {
    companion object {
        const val TAG = "MessengerChat"
        const val ReconnectionTimeout = 300L
        /**
         * The two timeouts below are kotlinx delay values in milliseconds, used for the history
         * request timer and the conversation autostart timer.
         */
        const val HistoryRequestTimeout = 20000L
        const val ConversationAutostartTimeout = 10000L
        /**
         * Placeholder client used until initMessengerClient installs a real one. Most of its
         * actions only log an error, its state stays Idle, shouldAuthorize answers false and
         * attach returns an empty id.
         */
        val dummyMessagingClient: MessagingClient = object : MessagingClient {
            private val TAG = "DummyMessagingClient"
            private val generalMessage = "Action can't be done. restart sample"
            override var currentState: MessagingClient.State = MessagingClient.State.Idle
            override var stateChangedListener: ((StateChange) -> Unit)? = null
            override var eventListener: ((Event) -> Unit)? = null
            override var messageListener: ((MessageEvent) -> Unit)? = null
            override var fileAttachmentProfile: FileAttachmentProfile? = null
            override val wasAuthenticated: Boolean
                get() = false
            override val pendingMessage: Message
                get() = Message()
            override val conversation: List<Message>
                get() = listOf()
            // A new store is created on every read, so attributes added to it are not kept from
            // one read to the next.
            override val customAttributesStore: CustomAttributesStore
                get() = DummyCustomAttributesStore()

            override fun connect() {
                Log.e(TAG, generalMessage)
            }

            override fun connectAuthenticatedSession() {
                Log.e(TAG, generalMessage)
            }

            override fun stepUpToAuthenticatedSession() {
                Log.e(TAG, generalMessage)
            }

            override fun sendHealthCheck() {
                Log.e(TAG, generalMessage)
            }

            override suspend fun fetchNextPage() {
                Log.e(TAG, generalMessage)
            }

            override fun sendMessage(text: String, customAttributes: Map<String, String>) {
                Log.e(TAG, generalMessage)
            }

            override fun attach(
                byteArray: ByteArray,
                fileName: String,
                uploadProgress: ((Float) -> Unit)?,
            ): String {
                Log.e(TAG, generalMessage)
                return ""
            }

            override fun detach(attachmentId: String) {
                Log.e(TAG, "detach: Action can't be done. restart sample")
            }

            override fun refreshAttachmentUrl(attachmentId: String) {
                Log.e(TAG, generalMessage)
            }

            override fun invalidateConversationCache() {
                Log.e(TAG, generalMessage)
            }

            override fun startNewChat() {
                Log.e(TAG, generalMessage)
            }

            override fun disconnect() {
                Log.e(TAG, generalMessage)
            }

            override fun indicateTyping() {
            }

            override fun sendQuickReply(buttonResponse: ButtonResponse) {
                TODO("Not yet implemented")
            }

            override fun sendCardReply(postbackResponse: ButtonResponse) {
            }

            override fun shouldAuthorize(callback: (Boolean) -> Unit) {
                Log.e(TAG, generalMessage)
                callback(false)
            }

            override fun authorize(
                authCode: String,
                redirectUri: String,
                codeVerifier: String?,
            ) {
                Log.e(TAG, generalMessage)
            }

            override fun clearConversation() {
                Log.e(TAG, generalMessage)
            }

            override fun logoutFromAuthenticatedSession() {
                Log.e(TAG, generalMessage)
            }
        }
    }

    override var configurationLoadStrategy: ConfigurationLoadStrategy = configurationLoadStrategy
    /**
     * Supplies the custom attributes sent with each text message and added to a new client. It
     * returns the account's attributes after create or updateCustomAttributes, and an empty map
     * after a Sent acknowledgement or a conversation autostart clears it.
     */
    private var customAttributesProvider: () -> Map<String, String> =
        {
            emptyMap()
        }
    override var chatListener: ChatListener? = null

    override var onChatStatementAdded: ((ChatStatement) -> Unit)? = null

    override var onChatDataResponse: ((ChatDataRequest) -> Unit)? = null

    override lateinit var account: MessengerAccount
        private set
    /**
     * Set true when a new session is configured, then taken from startOfConversation when a
     * history page is handled. Fetch-latest requests reset it to false. While it is true, a
     * UserRequest is refused as redundant.
     */
    private var fetchedChatStart = false

    /**
     * Sets account, then loads the configuration on coroutineScope, so it returns before loading
     * ends. A failure reports the error and moves the chat to Unavailable; a success stores
     * messengerSettings, moves to Prepared and passes the settings to the listener.
     */
    override fun prepare(accountInfo: MessengerAccount) {
        account = accountInfo
        chatState.set("Preparing")

        coroutineScope.launch {
            (this@MessengerChat.configurationLoadStrategy as? MessengerLoadStrategy)?.let {
                // account is assigned before this launch, which matters because messengerTransport
                // is built from account.configuration.
                it.messengerTransport = messengerTransport
            }

            val result = this@MessengerChat.configurationLoadStrategy.load(account)

            result.exceptionOrNull()?.run {
                chatListener?.onError(
                    (this as? ErrorException)?.error ?: NRError(
                        "configuration_error",
                        this.message
                    )
                )
                chatState.set(StateData("Unavailable"))
            }
            if (result.isSuccess) {
                val settings = result.getOrThrow()
                Log.d(TAG, ">>> Messenger configuration loaded")
                chatState.set("Prepared")
                messengerSettings = settings
                chatListener?.onConfiguration(settings)
            }
        }
    }

    /**
     * The chat counts as active only in Started or Reconnected, the same two states clientIfActive
     * checks.
     */
    override fun isActive(): Boolean {
        return chatState.contains("Started") || chatState.contains("Reconnected")
    }

    /**
     * Returns the current client, which may still be the dummy, when the chat state is one of the
     * given states, and null otherwise, so callers can chain ?: to handle the inactive case.
     */
    private fun clientIfState(vararg states: String): MessagingClient? {
        return if (states.contains(chatState.chatState.state)) {
            client
        } else {
            null
        }
    }

    private fun clientIfActive(): MessagingClient? {
        return clientIfState("Started", "Reconnected")
    }

    private var messengerTransport: MessengerTransportSDK by lazyM {
        MessengerTransportSDK(account.configuration(ReconnectionTimeout))
    }
    internal var messengerSettings: ChatSettings? = null

    private var client: MessagingClient by lazyM { dummyMessagingClient }

    internal var conversationAutostartTimeout = ConversationAutostartTimeout

    private var conversationAutostartTimerJob: Job? = null

    /**
     * Without an account it reports an error and moves to Unavailable. Otherwise it builds a
     * client through produceMessagingClient, wires the three listeners to this chat, seeds the
     * client's custom attributes and installs it.
     */
    private fun initMessengerClient(): MessengerChat? {
        if (!this::account.isInitialized) {
            chatListener?.onError(
                NRError(
                    "conversation_creation_error",
                    "illegal_state_error",
                    message = "MessengerAccount was not initialized."
                )
            )
            chatState.set(StateData("Unavailable"))
            return null
        }
        val client = this.produceMessagingClient()
        client.messageListener = ::onMessageEvent
        client.eventListener = ::handleEvent
        client.stateChangedListener = ::onStateChanged
        // The attributes are read through the provider, so they are the account's attributes only
        // after enableCustomAttributesProvider has run, as create does first.
        val customAttributesMap = customAttributesProvider()
        client.customAttributesStore.add(customAttributesMap)

        this.client = client
        return this
    }

    private fun enableCustomAttributesProvider() {
        customAttributesProvider = { account.customAttributes }
    }

    private fun clearCustomAttributesProvider() {
        customAttributesProvider = { emptyMap() }
    }

    /**
     * A ReadOnly client is reused by starting a new chat on it. In any other state a new client is
     * built and, only if that worked, the authorize-or-connect flow begins.
     */
    override fun create() {
        enableCustomAttributesProvider()
        if (client.currentState is MessagingClient.State.ReadOnly) {
            client.startNewChat()
        } else {
            if (initMessengerClient() != null) {
                setConnectionFlow()
            }
        }
    }

    /**
     * A Closed chat whose reason is Operator resumes in place and goes straight to Started. Any
     * other Closed reason, and Ended, re-runs prepare, but only when the client is ReadOnly; other
     * states do nothing.
     */
    override fun start() {
        when (chatState.chatState.state) {
            "Closed" ->
                if (chatState.chatState.data.getAs<EndedReason>() == EndedReason.Operator) {
                    onChatStart(isNewSession = false, isAutoStartSession = false, isResumed = true)
                } else {
                    callPrepareIfReadonly()
                }

            "Ended" ->
                callPrepareIfReadonly()
        }
    }

    private fun callPrepareIfReadonly() {
        if (client.currentState == MessagingClient.State.ReadOnly) {
            prepare(account)
        }
    }

    /**
     * Reconnecting is allowed only from the Idle, Reconnecting or Error client states; any other
     * state is reported as illegal_state_error.
     */
    override fun reconnect() {
        when (client.currentState) {
            is MessagingClient.State.Idle -> connect()
            is MessagingClient.State.Reconnecting -> connect()
            is MessagingClient.State.Error -> connect()
            else -> chatListener?.onError(
                NRError(
                    "illegal_state_error",
                    InternalError.ReconnectError.format()
                )
            )
        }
    }

    /**
     * Only reloads the configuration through prepare; it does not connect on its own.
     */
    override fun clearConversationConnect() {
        prepare(account)
    }

    /**
     * Removes the stored token from the transport vault and marks the chat Closed with reason
     * ConversationCleared, without calling the client.
     */
    override fun simulateClearConversation() {
        messengerTransport.vault.remove(messengerTransport.vault.keys.tokenKey)
        setState("Closed", EndedReason.ConversationCleared)
    }

    override fun sendCardReply(selectedPayload: CardAction) {
        client.sendCardReply(selectedPayload.toButtonResponse())
    }

    /**
     * Passes the account's auth code, redirect URI and code verifier to the client. With no
     * authenticationInfo it only reports client_not_authenticated_error and does not connect.
     */
    private fun authorize() {
        account.authenticationInfo?.run {
            client.authorize(authCode, redirectUri, codeVerifier)
        } ?: run {
            chatListener?.onError(
                NRError(
                    "client_not_authenticated_error",
                    InternalError.ClientNotAuthenticatedError.format()
                )
            )
        }
    }

    /**
     * Authorization runs only when the client asks for it and the Authentication feature is
     * enabled; every other case connects directly. After a successful authorize, the
     * Event.Authorized handler connects.
     */
    private fun setConnectionFlow() {
        client.shouldAuthorize { shouldAuthorize ->
            if (shouldAuthorize) {
                if (messengerSettings?.isEnabled("Authentication") == true) {
                    authorize()
                } else {
                    connect()
                }
            } else {
                connect()
            }
        }
    }

    private fun connect() {
        // Transit is paused first, so no queued outgoing message and no agent message is handled
        // until onChatStart resumes them.
        pauseMessagesTransit()
        try {
            chatState.set(
                if (chatState.contains("Disconnected")) {
                    "Reconnecting"
                } else {
                    "Connecting"
                }
            )
            // Connect to either an authenticated or an unauthenticated session.
            // If the authentication feature is enabled. Use an authenticated session connection only if the user was authenticated or
            // sent an authorization code. If the user wasn't authenticated and the authentication feature is enabled,
            // connect to an unauthenticated session.
            if (messengerSettings?.isEnabled("Authentication") == true &&
                (client.wasAuthenticated || account.authenticationInfo != null)
            ) {
                client.connectAuthenticatedSession()
            } else {
                client.connect()
            }
        } catch (e: IllegalStateException) {
            Log.e(
                TAG,
                "Failed to connect and configure: " +
                    "messenger state:${client.currentState}, error: $e "
            )
            chatListener?.onError(
                NRError(
                    "connection_not_available_error",
                    InternalError.ClientConnectError.format()
                )
            )
            chatState.set(StateData("Unavailable"))
        }
    }

    /**
     * A connected client takes the new-session or existing-session start path. A client that is
     * configured but not connected makes the chat Unavailable.
     */
    private fun chatConfigured(configured: MessagingClient.State.Configured) {
        if (configured.connected) {
            if (configured.newSession) {
                newChatSessionConfigured()
            } else {
                existingChatSessionConfigured()
            }
        } else {
            Log.e(TAG, "Messaging client is configured but with invalid state: not connected")
            chatState.set(StateData("Unavailable"))
        }
    }

    /**
     * With ConversationAutostart enabled, the chat waits for Event.ConversationAutostart. If that
     * event does not cancel the timer within conversationAutostartTimeout (10000 ms by default),
     * an autostart error is reported and the chat starts anyway, unless the client is in Error.
     */
    private fun newChatSessionConfigured() {
        fetchedChatStart = true
        if (messengerSettings?.isEnabled("ConversationAutostart") == true) {
            conversationAutostartTimerJob = coroutineScope.launch {
                delay(conversationAutostartTimeout)
                Log.w(TAG, "Conversation autostart failed due to Timeout")
                handleConversationAutostartError()
            }
        } else {
            onChatStart(isNewSession = true, isAutoStartSession = false)
        }
    }

    /**
     * Loads history before starting. The request's postRequestExec starts the chat once the
     * response has been handled, and if produceChatData refuses the request the chat starts at
     * once.
     */
    private fun existingChatSessionConfigured() {
        val requestReason = if (chatState.contains("Reconnecting")) {
            RequestReason.ReconnectionRequest
        } else {
            RequestReason.InitialRequest
        }
        val chatDataRequest = ChatDataRequest(requestReason).apply {
            postRequestExec = { onChatStart(isNewSession = false, isAutoStartSession = false) }
        }
        if (produceChatData(chatDataRequest).not()) {
            onChatStart(isNewSession = false, isAutoStartSession = false)
        }
    }

    /**
     * New and resumed sessions jump straight to Started. An existing session advances one step
     * through incNextState; for example, Created becomes Started and Reconnecting becomes
     * Reconnected.
     */
    private fun onChatStart(isNewSession: Boolean, isAutoStartSession: Boolean, isResumed: Boolean = false) {
        val nextState = when {
            isNewSession || isResumed -> "Started" // set started from transitional for new session
            else -> chatState.incNextState() // transition pass from current + next
        }
        (messengerSettings as MessengerSettings).fileAttachmentProfile =
            client.fileAttachmentProfile

        chatState.set(
            StateData(
                nextState,
                StateEventData.Started(
                    isNewSession = isNewSession,
                    conversationAutostart = isAutoStartSession,
                    isResumed = isResumed
                )
            )
        )

        Log.i(TAG, "onChatStart: configured chat. starting queue handling, chatState: $chatState")
        // Postponed attachment and detachment requests are retried first, then queued and incoming
        // messages flow again.
        delayedAttachmentProcess()
        delayedDetachmentProcess()
        resumeMessagesTransit()
    }

    /**
     * Checks run in order. A UserRequest after the conversation start was fetched is redundant;
     * any request while another is pending is busy; a chat that is not active and whose client is
     * neither Configured nor ReadOnly is inactive; anything else can load.
     */
    private fun assessChatDataRequestStatus(dataRequest: ChatDataRequest) {
        dataRequest.requestStatus = when {
            dataRequest.reason == RequestReason.UserRequest && fetchedChatStart
            -> RequestStatus.CanceledRedundant

            chatDataRequest != null
            -> RequestStatus.CanceledBusy

            (isActive().not() &&
                client.currentState !is MessagingClient.State.Configured &&
                client.currentState !is MessagingClient.State.ReadOnly
            )
            -> RequestStatus.CanceledInactive

            else -> RequestStatus.CanLoad
        }
    }

    /**
     * Synchronized so that the busy check and the storing of chatDataRequest cannot interleave
     * between two callers. A refused request returns false and keeps only its refused status.
     */
    @Synchronized
    override fun produceChatData(chatDataRequest: ChatDataRequest): Boolean {
        assessChatDataRequestStatus(chatDataRequest)
        if (chatDataRequest.requestStatus != RequestStatus.CanLoad) {
            Log.d(
                TAG,
                "loadChatData: requesting history load is not possible due to " +
                    "${chatDataRequest.requestStatus}."
            )
            return false
        }

        // Stored before the job starts, so a concurrent request sees the chat as busy and the
        // history handler can find the pending request.
        this.chatDataRequest = chatDataRequest
        if (chatDataRequest.reason.isReasonToFetchLatest()) {
            // Transit stays paused until the response is handed over. By default the request's
            // postRequestExec resumes it, and a caller-supplied postRequestExec is left unchanged.
            pauseMessagesTransit()
            if (chatDataRequest.postRequestExec == null) {
                chatDataRequest.postRequestExec = { produceChatDataPostRequest() }
            }
            fetchedChatStart = false
            client.invalidateConversationCache()
        }
        // The job is cancelled once the history response arrives; otherwise the request fails on
        // timeout. Any other exception is reported as Error.
        chatDataRequestJob = coroutineScope.launch {
            try {
                historyLoad()
                delay(chatDataRequestTimeout)
                onChatDataRequestFailure(RequestStatus.Timeout)
            } catch (ex: Exception) {
                when (ex) {
                    is CancellationException -> Log.i(TAG, "history job got canceled")
                    else -> {
                        ex.printStackTrace()
                        onChatDataRequestFailure(RequestStatus.Error)
                    }
                }
            }
        }

        return true
    }

    /**
     * Resumes the transit that a fetch-latest request paused, once its response was handled.
     */
    private fun produceChatDataPostRequest() {
        resumeMessagesTransit()
    }

    private var chatDataRequest: ChatDataRequest? = null

    private var chatDataRequestJob: Job? = null

    /**
     * Reports the failure, stamps the pending request with the status and runs the history handler
     * with an empty page so the request is completed and cleared. A Timeout keeps the request's
     * own postRequestExec, so a fetch-latest request still resumes transit.
     */
    private fun onChatDataRequestFailure(status: RequestStatus) {
        Log.w(TAG, "onChatDataRequestFailure: ChatDataRequest failed due to $status")
        chatListener?.onError(
            NRError(
                "data_load_error",
                InternalError.DataLoadError.format(status.toString())
            )
        )
        chatDataRequest?.requestStatus = status
        handleHistoryMessages()
    }

    private val chatDataRequestTimeout = HistoryRequestTimeout

    /**
     * A replaceable suspend hook that asks the client for the next history page. The reply arrives
     * later as MessageEvent.HistoryFetched, not as a return value.
     */
    internal var historyLoad: suspend () -> Unit = {
        Log.v(TAG, ">>>>>>> Activating  client.fetchNextPage")
        client.fetchNextPage()
    }

    internal var coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * The scope is built from coroutineDispatcher when the instance is created, so assigning
     * coroutineDispatcher afterwards does not change this scope.
     */
    internal var coroutineScope: CoroutineScope = IOScope(dispatcher = coroutineDispatcher)

    /**
     * Replaced with a fresh ChatState by connectToClientFromBackground; its transition table lives
     * in initChatState.
     */
    override var chatState: ChatState = initChatState()

    /**
     * Called when the queue's head becomes ready. With an active chat it marks the message -1,
     * tells the listener, starts the head's countdown and schedules the actual send; with an
     * inactive chat it does nothing and the message stays queued.
     */
    internal fun queuedOutgoingMessageReady(outgoingMessage: OutgoingMessage) {
        Log.d(TAG, "onMessageReady: got outgoing message: ${outgoingMessage.id}")
        try {
            if (clientIfActive() != null) {
                outgoingMessage.status = -1
                chatListener?.messageStatusChanged(outgoingMessage.message, -1)
                messagesQueue.countDown(-1)
                messageSendScheduler.schedule {
                    sendMessageToClient(outgoingMessage)
                }
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "Post message failed for message: ${outgoingMessage.id} due to ${e.message}")
            if (client.currentState is MessagingClient.State.Error) {
                outgoingMessage.failMessage(OutgoingMessage.sendFailure)
            } else {
                Log.w(
                    TAG,
                    "onMessageReady: message failed. Trying to resume and call again. message: " +
                        log(outgoingMessage.message.text, 30)
                )
                messagesQueue.resume()
            }
        }
    }

    /**
     * A quick reply is sent as a ButtonResponse built from the chosen option. Any other statement
     * is sent as text along with the current custom attributes.
     */
    private fun sendMessageToClient(outgoingMessage: OutgoingMessage) {
        if (outgoingMessage.message is QuickReplyOutgoingStatement) {
            Log.d(TAG, "onMessageReady: session active, sending quick reply")
            val quickReplyOption = outgoingMessage.message.quickReplyOption
            client.sendQuickReply(
                ButtonResponse(quickReplyOption.text, quickReplyOption.payload, quickReplyOption.type)
            )
            return
        }
        Log.d(TAG, "onMessageReady: session active, sending outgoing message")
        client.sendMessage(outgoingMessage.message.text, customAttributesProvider())
    }

    private fun resumeMessagesTransit() {
        messagesQueue.resume()
        resumeIncomingFlow()
    }

    private fun pauseMessagesTransit() {
        messagesQueue.pause()
        pauseIncomingFlow()
    }
    /**
     * BUFFERED capacity lets agent messages wait here while collection is paused. Once the buffer
     * is full, trySend fails, and elements the channel drops without delivering are only logged.
     */
    private val incomingChannel: Channel<Message> =
        Channel(Channel.BUFFERED) {
            Log.w(TAG, "incomingChannel:onUndeliveredElement: Message can't be delivered over channel! ${it.log()}")
        }
    private var incomingCollectJob: Job? = null

    private fun pauseIncomingFlow() {
        // Cancelling the collector does not cancel a receiveAsFlow channel, so buffered messages
        // stay and the next collector started by resumeIncomingFlow receives them.
        incomingCollectJob?.cancel("Pausing incoming messages flow")
    }

    private fun resumeIncomingFlow() {
        Log.d(TAG, "collectIncoming: Consumes messages from incoming channel")
        incomingCollectJob = coroutineScope.launch {
            incomingChannel.receiveAsFlow().collect {
                consumeIncomingMessage(it)
            }
        }
    }

    /**
     * Wraps the text in an OutgoingStatement with a fresh timestamp and no id, queues it, and
     * returns its sId. The Sending update later replaces that sId with the server id.
     */
    override fun postMessage(message: String): String {
        Log.v(TAG, "postMessage: adding outgoing message to queue")
        val outgoingMessage =
            OutgoingStatement(message, timestamp = SystemUtil.generateTimestamp(), id = null)
        postMessage(outgoingMessage)
        return outgoingMessage.sId
    }

    override fun postMessage(message: ChatStatement) {
        // The queue starts paused, so a message posted before the first onChatStart waits until
        // transit resumes.
        messagesQueue.addMessage(OutgoingMessage(message))
    }

    /**
     * The run of status-99 messages at the head is pushed toward sending first. With forceClose
     * the chat then ends locally with reason Visitor; otherwise the client disconnects and the
     * Closing and Closed state changes end the chat.
     */
    override fun end(forceClose: Boolean) {
        sendMessagesWithoutAcknowledgement()
        if (forceClose) {
            setState(stateId = "Ended", data = EndedReason.Visitor)
        } else {
            disconnect()
        }
    }

    override fun disconnect() {
        // If the client throws IllegalStateException, the chat still ends locally with reason
        // Visitor.
        try {
            client.disconnect()
        } catch (e: IllegalStateException) {
            setState("Ended", EndedReason.Visitor)
        }
    }

    /**
     * Starts over with a new ChatState and runs the authorize-or-connect flow on the current
     * client.
     */
    override fun connectToClientFromBackground() {
        chatState = initChatState()
        setConnectionFlow()
    }

    private fun sendMessagesWithoutAcknowledgement() {
        // takeWhile stops at the first other status. For example, head statuses [99, 99, -1, 99]
        // hand on only the first two messages.
        messagesQueue.takeWhile { it.status == 99 }.forEach {
            queuedOutgoingMessageReady(it)
        }
    }

    private fun setState(stateId: String, data: Any? = null) {
        chatState.set(StateData(stateId, data))
    }

    /**
     * Used for destruction of all resources and listeners.
     */
    override fun destruct() {
        super.destruct()

        chatListener = null
        // Cancelling the scope also ends the history timer, the autostart and typing timers and
        // the incoming collector, since all of them were launched in it.
        coroutineScope.cancel(CancellationException("MessengerChat's scope destruction!"))
        chatDataRequest = null

        messagesQueue.destruct()
        delayedAttachment = null
        delayedDetachment = null
        pauseIncomingFlow()
        incomingChannel.close()
        cancelChatDataRequestJob(cancellationMessage = "Destructing all resources")

        // The listeners are removed before disconnecting, so the state changes that follow no
        // longer reach this chat.
        client.run {
            stateChangedListener = null
            messageListener = null
            eventListener = null
        }

        try {
            client.disconnect()
        } catch (e: IllegalStateException) {
            // Disconnect failures are ignored during destruction.
        }
    }

    /**
     * Requires account to be set by prepare first. The next text message carries these attributes,
     * and an empty map sends none.
     */
    override fun updateCustomAttributes(customAttributes: Map<String, String>) {
        account.customAttributes = customAttributes
        enableCustomAttributesProvider()
    }

    /**
     * Only an active chat forwards the request. Otherwise, or when the client throws
     * IllegalStateException, an attachment_refresh_error naming the attachment is reported.
     */
    override fun refreshAttachmentUrl(attachmentId: String) {
        try {
            clientIfActive()?.run {
                Log.d(TAG, "refreshAttachmentUrl: Attachment ID: $attachmentId")
                // Inside run the innermost receiver wins, so this call goes to the client's
                // refreshAttachmentUrl rather than back into this method.
                refreshAttachmentUrl(attachmentId)
            } ?: run {
                chatListener?.onError(
                    NRError(
                        "attachment_refresh_error",
                        "illegal_state_error",
                        message = "Chat state is: ${chatState.chatState.state}",
                        resourceIds = attachmentId
                    )
                )
            }
        } catch (e: IllegalStateException) {
            ("refreshAttachmentUrl failed due to ${e.message}").also { m ->
                Log.e(TAG, m)
                chatListener?.onError(
                    NRError(
                        "attachment_refresh_error",
                        "illegal_state_error",
                        message = m,
                        resourceIds = attachmentId
                    )
                )
            }
        }
    }

    /**
     * Any exception from the client, not only IllegalStateException, becomes auth_logout_error. A
     * failure the client reports later arrives in handleEvent as ErrorCode.AuthLogoutFailed.
     */
    override fun logoutFromAuthenticatedSession() {
        Log.d(TAG, "logoutFromAuthenticatedSession()")
        try {
            client.logoutFromAuthenticatedSession()
        } catch (e: Exception) {
            Log.e(TAG, "logoutFromAuthenticatedSession() failed due to ${e.message}")
            chatListener?.onError(
                NRError(
                    "auth_logout_error",
                    InternalError.LogoutFromAuthenticatedSessionFailedError.format()
                )
            )
        }
    }

    /**
     * Does nothing while UserTypingIndicator is disabled. When it is enabled, the event is sent
     * only in Started or Reconnected, and is only logged otherwise.
     */
    override fun sendUserTypingEvent() {
        try {
            if (messengerSettings?.isEnabled("UserTypingIndicator") == true) {
                clientIfState("Started", "Reconnected")?.run {
                    indicateTyping()
                } ?: run {
                    Log.w(TAG, "User typing indication event was not sent. State is not configured")
                }
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "Failed to send typing indicator: ${e.message}")
            chatListener?.onError(
                NRError(
                    "illegal_state_error",
                    InternalError.SendUserTypingEventError.format()
                )
            )
        }
    }

    /**
     * With the feature disabled, an error is reported without calling the client. With it enabled,
     * only an IllegalStateException from the client is caught here.
     */
    override fun clearConversation() {
        Log.d(TAG, "clearConversation()")
        if (messengerSettings?.isEnabled("ClearConversation") == true) {
            Log.d(TAG, "ClearConversation is enabled.")
            Log.d(TAG, "Call client.clearConversation()")
            try {
                client.clearConversation()
            } catch (e: IllegalStateException) {
                Log.e(TAG, "clearConversation() failed due to ${e.message}")
                chatListener?.onError(
                    NRError(
                        "clear_conversation_failure",
                        InternalError.ClearConversationError.format()
                    )
                )
            }
        } else {
            Log.e(TAG, "ClearConversation is disabled on the MessengerSettings.")
            chatListener?.onError(
                NRError(
                    "clear_conversation_disabled",
                    InternalError.ClearConversationDisabledError.format()
                )
            )
        }
    }

    /**
     * Message, quick-reply and card events all go through handleMessage; attachment updates and
     * history pages have their own handlers.
     */
    private fun onMessageEvent(event: MessageEvent) {
        Log.d(TAG, "onEvent: Got $event event")
        when (event) {
            is MessageEvent.MessageInserted -> handleMessage(event.message)
            is MessageEvent.MessageUpdated -> handleMessage(event.message)
            is MessageEvent.AttachmentUpdated -> handleAttachmentUpdated(event.attachment)
            is MessageEvent.HistoryFetched -> handleHistoryMessages(historyEvent = event)
            is MessageEvent.QuickReplyReceived -> handleMessage(event.message)
            is MessageEvent.CardMessageReceived -> handleCardMessage(event.message)
        }
    }

    private fun onStateChanged(stateChange: StateChange) {
        Log.d(
            TAG,
            "onStateChanged: " +
                "from: ${stateChange.oldState::class.simpleName}, " +
                "to: ${stateChange.newState::class.simpleName}"
        )
        stateChange.newState.run {
            when (this) {
                MessagingClient.State.Connected ->
                    chatState = chatState.inc()

                MessagingClient.State.Reconnecting ->
                    chatState.set("Reconnecting")

                is MessagingClient.State.Configured ->
                    chatConfigured(this)

                is MessagingClient.State.Closing -> {
                    Log.d(TAG, "Closing: code: $code, reason: $reason")
                    // Closing keeps the reason already set by a Closed or Ending state; otherwise
                    // the reason becomes Visitor.
                    if (chatState.chatState.state != "Closed" &&
                        chatState.chatState.state != "Ending"
                    ) {
                        setState("Ending", EndedReason.Visitor)
                    } else {
                        setState("Ending", chatState.chatState.data)
                    }
                }

                is MessagingClient.State.ReadOnly ->
                    when (stateChange.oldState) {
                        MessagingClient.State.Connected, MessagingClient.State.Reconnecting ->
                            existingChatSessionConfigured()
                        else -> {}
                    }

                is MessagingClient.State.Closed -> {
                    Log.d(TAG, "Closed: code: $code, reason: $reason")
                    // A Closed that follows Closing keeps the reason set during Closing. Any other
                    // close ends the chat with reason Disconnected.
                    if (stateChange.oldState is MessagingClient.State.Closing) {
                        setState("Ended", chatState.chatState.data)
                    } else {
                        setState("Ended", EndedReason.Disconnected)
                    }
                }

                is MessagingClient.State.Error ->
                    handleClientError(this)

                else ->
                    Log.i(TAG, "onStateChanged: >>> Unhandled state ${this::class.simpleName}")
            }
        }
    }

    /**
     * Holds at most one postponed upload. A later postponed attach replaces it, and
     * detachFile(null) drops it.
     */
    private var delayedAttachment: Triple<ByteArray, String, ((Float) -> Unit)?>? = null

    /**
     * Holds at most one postponed detachment id; each later request replaces it.
     */
    private var delayedDetachment: String? = null

    /**
     * Created paused, so nothing is offered before the first onChatStart resumes it. Ready heads
     * go to queuedOutgoingMessageReady.
     */
    internal var messagesQueue: MessagesQueue = MessagesQueue().apply {
        pause()
        onMessageReady = this@MessengerChat::queuedOutgoingMessageReady
        // A failed message is reported with status -3 and a statement_error naming its failure, or
        // unknown when none is set. Then the client's current Error state, if any, is handled.
        onMessageFailure = { outgoingMessage ->
            Log.d(
                TAG,
                "onMessageFailure: outgoing message failure due to [${outgoingMessage.failure?.name ?: ""}]: " +
                    log(outgoingMessage.message.text, 30)
            )
            chatListener?.messageStatusChanged(outgoingMessage.message, -3)
            chatListener?.onError(
                NRError(
                    "statement_error",
                    InternalError.MessageDeliveryError.format(
                        (outgoingMessage.failure ?: OutgoingMessage.unknown).name
                    )
                )
            )
            handleClientError()
        }
    }

    init {
        // The vault gets the context at construction, before any method can reach
        // messengerTransport.vault.
        EncryptedVault.setContext(context)
    }

    /**
     * A replaceable factory that initMessengerClient calls; by default it asks the transport,
     * built from the account, for a new client.
     */
    internal var produceMessagingClient: () -> MessagingClient = { messengerTransport.createMessagingClient() }

    /**
     * incNextState maps each state to its successor, for example Connecting to Created to Started.
     * An unknown state logs a warning and maps to itself, so no step is taken. onStateChanged
     * forwards each change to whichever chatListener is set at that moment.
     */
    private fun initChatState() =
        ChatState(
            incNextState = {
                when (it) {
                    "Connecting" -> "Created"
                    "Created" -> "Started"
                    "Ending" -> "Ended"
                    "Reconnecting" -> "Reconnected"
                    "Reconnected" -> "Started"
                    "Disconnected" -> "Reconnecting"
                    "Idle" -> "Preparing"
                    "Prepared" -> "Connecting"
                    "Preparing" -> "Prepared"
                    "Unavailable" -> "Preparing"
                    else -> {
                        Log.w(TAG, "incToNextState: failed to find state's [$it] next state.")
                        it
                    }
                }
            },
            onStateChanged = { previousState, currentState, data ->
                chatListener?.stateChanged(previousState, currentState, data)
            }
        )

    private fun handleEvent(event: Event) {
        Log.i(TAG, "handleEvent: event: $event")
        when (event) {
            is Event.AgentTyping -> {
                handleAgentTypingEvent(event)
            }

            is Event.ConversationDisconnect -> {
                // The queue is paused and the chat ends or closes, then any typing indicator is
                // hidden.
                handleConversationDisconnectEvent()
                hideTypingIndicator()
            }

            is Event.ConnectionClosed -> when (event.reason) {
                Event.ConnectionClosed.Reason.ConversationCleared -> {
                    setState("Closed", EndedReason.ConversationCleared)
                }

                else -> setState("Closed", EndedReason.SessionLimitReached)
            }

            is Event.ConversationAutostart ->
                conversationAutostartTimerJob?.run {
                    if (isActive) {
                        cancel("Job cancellation due completion")
                        clearCustomAttributesProvider()
                        onChatStart(isNewSession = true, isAutoStartSession = true)
                    }
                }

            is Event.Authorized ->
                this.connect()

            is Event.Logout ->
                setState("Closed", EndedReason.Logout)

            is Event.Error -> {
                Log.e(
                    TAG,
                    "handleEvent: Event.Error: error:[code: ${event.errorCode}, message: ${event.message}]"
                )
                when (event.errorCode) {
                    ErrorCode.CustomAttributeSizeTooLarge -> {
                        // The custom attributes are emptied. If the autostart timer is still
                        // running, it is stopped and an autostart failure is reported, which still
                        // starts the chat unless the client is in Error.
                        handleCustomAttributeSizeTooLargeError()
                        Log.w(TAG, "Conversation autostart failed due to custom attributes sizes to large")
                        conversationAutostartTimerJob?.run {
                            if (isActive) {
                                cancel("Job cancellation due completion")
                                handleConversationAutostartError()
                            }
                        }
                    }

                    ErrorCode.HistoryFetchFailure -> {
                        onChatDataRequestFailure(RequestStatus.HistoryFetchFailure)
                    }

                    ErrorCode.AuthLogoutFailed -> {
                        handleAuthLogoutError()
                    }

                    // Both AuthFailed and RefreshAuthTokenFailure report
                    // client_not_authenticated_error.
                    ErrorCode.AuthFailed -> {
                        handleAuthError()
                    }

                    ErrorCode.RefreshAuthTokenFailure -> {
                        handleAuthError()
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Stays non-null from the first agent typing event until hideTypingIndicator clears it, which
     * keeps the indicator from being shown twice.
     */
    private var typingIndicatorJob: Job? = null

    private fun handleAgentTypingEvent(event: Event.AgentTyping) {
        if (messengerSettings?.isEnabled("AgentTypingIndicator") == true) {
            // The old job is cancelled but kept in the field, so the ?: below shows the indicator
            // only on the first event. For example, events lasting 3000 and then 5000 ms show it
            // once and hide it 5000 ms after the second event.
            typingIndicatorJob?.cancel()

            typingIndicatorJob
                ?: chatListener?.showTypingIndicator().also {
                    Log.i(TAG, "Typing event: UI display for - ${event.durationInMilliseconds}")
                }

            startTypingIndicatorJob(event.durationInMilliseconds)
        }
    }

    private fun startTypingIndicatorJob(duration: Long) {
        typingIndicatorJob = coroutineScope.launch {
            delay(duration)
            hideTypingIndicator()
        }
    }

    /**
     * Clearing the job lets the next typing event show the indicator again. The listener is told
     * to hide even if nothing was shown.
     */
    private fun hideTypingIndicator() {
        typingIndicatorJob?.cancel()
        typingIndicatorJob = null

        chatListener?.hideTypingIndicator()
        Log.i(TAG, "Typing event: Typing Indicator hidden")
    }

    private fun handleAuthLogoutError() {
        chatListener?.onError(
            NRError(
                "auth_logout_error",
                InternalError.LogoutFromAuthenticatedSessionFailedError.format()
            )
        )
    }

    private fun handleAuthError() {
        chatListener?.onError(
            NRError(
                "client_not_authenticated_error",
                InternalError.ClientNotAuthenticatedError.format()
            )
        )
    }

    private fun handleMessage(message: Message) {
        message.log().run {
            val state: Message.State? = message.state
            val direction: Message.Direction? = message.direction
            val type: String? = message.type

            Log.i(
                TAG,
                "handleMessage: Message event: $this, " +
                    "state: $state, direction: $direction, type: $type"
            )
            // Inbound messages are matched against the outgoing queue, and Outbound messages are
            // passed to the incoming channel; a null direction is ignored.
            when (direction) {
                Message.Direction.Inbound -> {
                    Log.d(TAG, "handleMessage: handling inbound message $this")
                    handleOutgoingMessage(message)
                }

                Message.Direction.Outbound -> {
                    Log.d(TAG, "handleMessage: handling non-inbound message $this")
                    handleIncomingMessage(message)
                }

                else -> {}
            }
        }
    }

    private fun handleIncomingMessage(message: Message) {
        // trySend does not suspend. When the buffer is full or the channel is closed, the message
        // is only logged, and the typing indicator is hidden in either case.
        incomingChannel.trySend(message).apply {
            if (isSuccess.not()) {
                Log.w(
                    TAG,
                    "processAgentMessage: Incoming channel failed [closed: $isClosed, failure: $isFailure] " +
                        "to send ${message.log()}"
                )
            }
        }
        hideTypingIndicator()
    }

    private fun handleCardMessage(message: Message) {
        handleMessage(message)
    }

    // Synchronized with attachFile, so an upload that ends before attachFile has handed its id on
    // is reported after onAttachmentAdded.
    @Synchronized
    private fun handleAttachmentUpdated(attachment: Attachment) {
        Log.d(TAG, "handleAttachmentUpdated: ${attachment.fileName}(${attachment.id})")
        val state = attachment.state
        if (state is Attachment.State.Error) {
            chatListener?.onError(NRError("attachment_uploading_error", state.errorMessage))
        } else if (state is Attachment.State.Refreshed) {
            chatListener?.onAttachmentRefreshed(
                attachmentId = attachment.id,
                fileName = attachment.fileName,
                attachmentUrl = state.downloadUrl
            )
        } else if (state is Attachment.State.Uploaded) {
            chatListener?.onAttachmentUploaded(
                attachmentId = attachment.id,
                fileName = attachment.fileName,
                attachmentUrl = state.downloadUrl
            )
        }
    }

    /**
     * Converts the transport message into a ChatStatement for the listener. It is called by the
     * collector that resumeIncomingFlow launches.
     */
    internal fun consumeIncomingMessage(message: Message) {
        Log.d(TAG, "onIncomingMessage: processing ${message.log()}")
        val statement: ChatStatement = message.toStatement()
        chatListener?.messageArrived(statement)
    }

    /**
     * Replaces the local id with the server id, and the timestamp with the server's when it is
     * present, then reports the change under the old id so the listener can find the statement.
     */
    private fun OutgoingMessage.update(message: Message) {
        val oldId = this.message.sId
        this.message.sId = message.id
        message.timeStamp?.run { this@update.message.timestamp = this }
        Log.v(TAG, "handleOutgoingMessage: >> Message.State.Sending: $this")
        chatListener?.messageChanged(messageId = oldId, chatStatement = this.message)
    }

    /**
     * While messages are queued the upload is postponed, replacing any earlier postponed upload,
     * and it is retried after a message is sent or fails; an inactive chat postpones it until
     * onChatStart. Returns true when the file is accepted or postponed, and false when the client
     * throws.
     */
    @Synchronized
    override fun attachFile(
        fileData: ByteArray,
        fileName: String,
        uploadProgress: ((Float) -> Unit)?,
    ): Boolean {
        Log.d(
            TAG,
            "uploadOutgoingAttachment: fileName=$fileName"
        )
        when {
            messagesQueue.size > 0 -> {
                delayedAttachment = Triple(fileData, fileName, uploadProgress)
                return true
            }

            else -> clientIfActive()?.run {
                try {
                    val id = attach(fileData, fileName, uploadProgress)
                    chatListener?.onAttachmentAdded(id, fileName, fileData)
                    return true
                } catch (e: Exception) {
                    // The reported error carries the exception's message; the text chosen here is
                    // used only as a log fallback when that message is null.
                    handleAttachmentError(
                        e,
                        "${
                            if (e is IllegalStateException) {
                                "Client not properly configured."
                            } else if (e is IllegalArgumentException) {
                                "Attachment validation failed."
                            } else {
                                "Unknown error during upload."
                            }
                        }"
                    )
                    return false
                }
            } ?: run {
                delayedAttachment = Triple(fileData, fileName, uploadProgress)
                return true
            }
        }
    }

    /**
     * A null id cancels the postponed upload. A real id is detached at once when the chat is
     * active, and otherwise is kept until onChatStart. Returns false only when the client throws.
     */
    override fun detachFile(attachmentId: String?): Boolean {
        Log.d(TAG, "detachOutgoingAttachment: attachmentId=$attachmentId")
        attachmentId?.run {
            clientIfActive()?.run {
                try {
                    detach(attachmentId)
                    return true
                } catch (e: Exception) {
                    handleDetachmentError(
                        e,
                        "${
                            if (e is IllegalStateException) {
                                "Client not properly configured."
                            } else {
                                "Unknown error during detach."
                            }
                        }"
                    )
                    return false
                }
            } ?: run {
                delayedDetachment = this
                return true
            }
        } ?: run {
            delayedAttachment = null
            return true
        }
    }

    private fun delayedAttachmentProcess() {
        // The postponed upload is cleared before attachFile runs, and attachFile may store it
        // again if messages are still queued.
        coroutineScope.launch {
            delayedAttachment?.run {
                delayedAttachment = null
                attachFile(first, second, third)
            }
        }
    }

    private fun delayedDetachmentProcess() {
        coroutineScope.launch {
            delayedDetachment?.run {
                delayedDetachment = null
                detachFile(this)
            }
        }
    }

    private fun handleAttachmentError(e: Exception, message: String) {
        Log.e(TAG, e.message ?: message)
        chatListener?.onError(NRError("attachment_validation_error", e.message))
    }

    private fun handleDetachmentError(e: Exception, message: String) {
        Log.e(TAG, e.message ?: message)
        chatListener?.onError(NRError("attachment_detaching_error", e.message))
    }

    private fun handleOutgoingMessage(message: Message) {
        val state: Message.State? = message.state
        when (state) {
            Message.State.Sending -> {
                // The head with status -1 takes the server id and timestamp from a Sending update.
                messagesQueue.peek(-1)?.apply {
                    update(message)
                }
            }

            Message.State.Sent -> {
                // The provider is cleared on each Sent acknowledgement, so the account's
                // attributes go only with messages sent before it, until create or
                // updateCustomAttributes enables them again.
                clearCustomAttributesProvider()
                // Only the head with status -1 and the same id is removed. A Sent for any other
                // message is reported through onChatStatementAdded.
                messagesQueue.poll(-1, message.id)?.apply {
                    Log.d(
                        TAG,
                        "handleOutgoingMessage: >> Message.State.Sent: polling message id: " +
                            "${message.id}, ${message.log()} from outgoing queue and updating to StatusOk on chat"
                    )

                    message.text?.run { this@apply.message.text = this }

                    chatListener?.run {
                        messageStatusChanged(this@apply.message, 1)
                    }
                        ?: run {
                            // Without a chat listener the statement is reported through onChatStatementAdded.
                            handleReceivedOutgoingMessage(message)
                        }
                } ?: run {
                    handleReceivedOutgoingMessage(message)
                }
                delayedAttachmentProcess()
            }

            is Message.State.Error -> {
                Log.e(
                    TAG,
                    "handleOutgoingMessage: !!! Message.State.Error: Failed to deliver " +
                        "outgoing message: error:[code: ${state.code}, message: ${state.message}]"
                )
                // An oversized-attributes error empties the attributes, sets the head back to 99
                // and resumes the queue so the message is sent again without them. Any other error
                // fails the matching head as invalid.
                if (state.code == ErrorCode.CustomAttributeSizeTooLarge) {
                    handleCustomAttributeSizeTooLargeError()
                    prepareMessageToResend()
                    messagesQueue.resume()
                } else {
                    messagesQueue.poll(-1, message.id)?.apply {
                        failMessage(OutgoingMessage.messageInvalid)
                    }
                    delayedAttachmentProcess()
                }
            }

            else -> {}
        }
    }

    private fun handleReceivedOutgoingMessage(message: Message) {
        onChatStatementAdded?.invoke(message.toStatement())
    }

    /**
     * Stops the countdown of the head with status -1 and sets it to 99, so the next resume offers
     * it again.
     */
    private fun prepareMessageToResend() {
        messagesQueue.peek(-1)?.run {
            cancelCountDown()
            status = 99
        }
    }

    private fun cancelChatDataRequestJob(cancellationMessage: String) {
        chatDataRequestJob?.run {
            if (isActive) {
                cancel(cancellationMessage)
            }
        }
    }

    /**
     * Builds an empty HistoryFetched for the pending request, so a failure goes through the same
     * completion path as a real page.
     */
    private fun handleHistoryMessages() {
        handleHistoryMessages(
            historyEvent = MessageEvent.HistoryFetched(
                messages = emptyList(),
                startOfConversation = chatDataRequest?.reason?.isReasonToFetchLatest() ?: false
            )
        )
    }

    /**
     * A page with no pending request only cancels the timer. Otherwise the timer is cancelled, a
     * CanLoad request becomes Success and receives the converted history, the listener gets the
     * request, postRequestExec runs, and clearing the request frees produceChatData for the next
     * one.
     */
    private fun handleHistoryMessages(historyEvent: MessageEvent.HistoryFetched) {
        Log.d(
            TAG,
            "handleHistoryMessages: got ${historyEvent.messages.size} messages, " +
                "startOfConversation = ${historyEvent.startOfConversation}"
        )

        val request = chatDataRequest ?: run {
            Log.w(TAG, "!!! Got history messages but chatDataRequest was not set")
            cancelChatDataRequestJob(
                cancellationMessage = "Job cancellation due to un-relevant response"
            )
            return
        }

        cancelChatDataRequestJob(cancellationMessage = "Job cancellation due completion")

        if (request.requestStatus == RequestStatus.CanLoad) {
            request.requestStatus = RequestStatus.Success

            Log.w(TAG, "!!! Got history messages successfully, updating response.")
            fetchedChatStart = historyEvent.startOfConversation
            val statements = historyEvent.messages.map { it.toStatement() }.toMutableList()

            // When the history ends with a disconnect event, the unacknowledged queued messages
            // are appended to the history and reported as failed.
            if (statements.isNotEmpty() &&
                statements.last() is ConversationDisconnectEventStatement
            ) {
                statements.removeAt(statements.lastIndex)
                val persistedMessages =
                    messagesQueue.takeWhile {
                        it.status == 99
                    }
                        .map { it.message }
                statements.addAll(persistedMessages)
                messagesQueue.clear()

                // Override default post history + start logic pass
                request.postRequestExec = {
                    persistedMessages.forEach {
                        chatListener?.messageStatusChanged(
                            it,
                            -3
                        )
                    }
                    onChatStart(isNewSession = false, isAutoStartSession = false)
                    handleConversationDisconnectEvent()
                }
            }

            request.response = ChatDataResponse(
                history = statements,
                postRequestWillPerformChatStart = fetchedChatStart.not()
            )
        } else if (request.requestStatus == RequestStatus.HistoryFetchFailure) {
            // A history fetch failure still starts the chat, and for a ReadOnly client also marks
            // it Ended with reason Operator.
            request.postRequestExec = {
                onChatStart(isNewSession = false, isAutoStartSession = false)
                if (client.currentState == MessagingClient.State.ReadOnly) {
                    handleConversationDisconnectEvent()
                }
            }
        }

        onChatDataResponse?.let {
            Log.w(TAG, "passing ChatDataRequest results")
            it(request)
        }

        // The listener receives the response before postRequestExec runs, so it sees the history
        // before onChatStart changes the state.
        request.postRequestExec?.invoke()

        chatDataRequest = null
    }

    /**
     * Uses the given error or, when there is none, the client's current Error state; with neither
     * it does nothing.
     */
    private fun handleClientError(
        stateError: MessagingClient.State.Error? = null,
    ) {
        Log.d(TAG, "handleClientError() ~ stateError: ${stateError?.code}")
        (stateError ?: (client.currentState as? MessagingClient.State.Error))?.run {
            when {
                // A 400 with exactly this message retries the connection as an authenticated
                // session.
                code.code == 400 && message == "Session must be authenticated." -> {
                    client.connectAuthenticatedSession()
                }

                setOf(
                    ErrorCode.SessionHasExpired,
                    ErrorCode.SessionNotFound
                ).contains(code) -> {
                    // An expired or missing session is reported, the head with status -1 is reset
                    // to 99, and a fresh connection is made.
                    Log.e(TAG, ">>> Session error: code: ${code.code}, message: $message")
                    onError(code.code, message)
                    prepareMessageToResend()
                    connect()
                }

                code is ErrorCode.WebsocketError -> {
                    Log.w(TAG, ">>> Got WebsocketError, failed to reconnect")
                    // Disconnected makes the next connect move the chat to Reconnecting instead of
                    // Connecting.
                    chatState.set("Disconnected")
                    messagesQueue.pause() // pause transit of messages
                }

                else -> {
                    Log.d(TAG, "Got Error event: code: $code, reason: $message")
                    onError(code.code, message)
                }
            }
        }
    }

    /**
     * Maps a numeric code to an error key. Codes from FileTypeInvalid up to FileNameTooLong,
     * inclusive, are upload_error, and any code not listed is general_error.
     */
    private fun onError(code: Int, message: String?) {
        val errorCode = when {
            code in ErrorCode.FileTypeInvalid.code..ErrorCode.FileNameTooLong.code -> "upload_error"

            code == ErrorCode.FeatureUnavailable.code -> "ServiceDisabled"

            code == ErrorCode.SessionHasExpired.code ||
                code == ErrorCode.SessionNotFound.code -> "session_expired"

            code == ErrorCode.MissingParameter.code -> "missing_params_error"

            code == ErrorCode.WebsocketError.code -> "connection_not_available_error"

            else -> "general_error"
        }
        chatListener?.onError(NRError(errorCode, message))
    }

    /**
     * Reports the failed autostart and still starts the chat as a new session unless the client is
     * in Error.
     */
    private fun handleConversationAutostartError() {
        chatListener?.onError(
            NRError(
                "conversation_autostart_error",
                InternalError.ConversationAutostartError.format()
            )
        )
        if (client.currentState !is MessagingClient.State.Error) {
            onChatStart(isNewSession = true, isAutoStartSession = false)
        }
    }

    private fun handleCustomAttributeSizeTooLargeError() {
        chatListener?.onError(
            NRError(
                "custom_attributes_error",
                InternalError.CustomAttributesDeliveryError.format()
            )
        )
        // Goes through updateCustomAttributes, so the account's attributes are emptied and later
        // messages are sent without them.
        updateCustomAttributes(emptyMap())
    }

    /**
     * Pauses only the outgoing queue. A ReadOnly client gives Ended and any other client gives
     * Closed, both with reason Operator, and start resumes an Operator Closed chat.
     */
    private fun handleConversationDisconnectEvent() {
        messagesQueue.pause()
        if (client.currentState == MessagingClient.State.ReadOnly) {
            chatState.set(StateData("Ended", EndedReason.Operator))
        } else {
            chatState.set(StateData("Closed", EndedReason.Operator))
        }
    }
}
