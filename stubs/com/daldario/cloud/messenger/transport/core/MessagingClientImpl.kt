// Part of the transport stand-in (the maker's library is not available): a messaging client that
// keeps one session stream open to the service (GET-like POST .../connect, one JSON frame a line)
// and posts the user's commands beside it.
package com.daldario.cloud.messenger.transport.core

import com.daldario.cloud.messenger.transport.core.MessagingClient.State
import com.daldario.cloud.messenger.transport.core.events.Event
import com.daldario.cloud.messenger.transport.util.Vault
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MessagingClientImpl(private val configuration: Configuration, private val vault: Vault) : MessagingClient {
    private val gson = Gson()
    private val commands = Executors.newSingleThreadExecutor { Thread(it, "messaging-commands").apply { isDaemon = true } }

    @Volatile
    override var currentState: State = State.Idle
    override var stateChangedListener: ((StateChange) -> Unit)? = null
    override var eventListener: ((Event) -> Unit)? = null
    override var messageListener: ((MessageEvent) -> Unit)? = null
    override var fileAttachmentProfile: FileAttachmentProfile? = null
    override val wasAuthenticated: Boolean
        get() = vault.fetch(vault.keys.wasAuthenticated) == "true"
    override val pendingMessage: Message
        get() = Message(attachments = pendingAttachments.toMap())
    override val conversation: List<Message>
        get() = messages.toList()

    private val messages = CopyOnWriteArrayList<Message>()
    private val pendingAttachments = ConcurrentHashMap<String, Attachment>()
    private val attributes = ConcurrentHashMap<String, String>()
    override val customAttributesStore: CustomAttributesStore = object : CustomAttributesStore {
        override fun add(customAttributes: Map<String, String>): Boolean {
            attributes.putAll(customAttributes)
            return true
        }
    }

    @Volatile
    private var stream: HttpURLConnection? = null
    /** The service's id of the open stream, so a late disconnect ends only this client's stream. */
    private var streamId: String? = null
    /** Set when the service is about to end the stream on purpose (cleared, logged out). */
    @Volatile
    private var endQuietly = false
    private var historyCursor: Int? = null
    private var startOfConversation = false

    @Synchronized
    private fun transition(newState: State) {
        val oldState = currentState
        currentState = newState
        stateChangedListener?.invoke(StateChange(oldState, newState))
    }

    override fun connect() = openSession(authenticated = false)

    override fun connectAuthenticatedSession() = openSession(authenticated = true)

    override fun stepUpToAuthenticatedSession() = connectAuthenticatedSession()

    override fun sendHealthCheck() = send(WireFrame("health"))

    private fun openSession(authenticated: Boolean) {
        when (currentState) {
            State.Idle, State.Reconnecting, is State.Closed, is State.Error -> {}
            else -> throw IllegalStateException("Can't connect in state $currentState")
        }
        transition(State.Connecting)
        val request = WireFrame(
            "connect",
            token = vault.fetch(vault.keys.tokenKey),
            text = if (authenticated) vault.fetch(vault.keys.authRefreshTokenKey) else null,
        )
        thread(name = "messaging-session", isDaemon = true) { readSession(request) }
    }

    private fun readSession(request: WireFrame) {
        val connection = try {
            post("connect", request).also { stream = it }
        } catch (e: IOException) {
            transition(State.Error(ErrorCode.WebsocketError, e.message))
            return
        }
        var failure: IOException? = null
        try {
            connection.inputStream.bufferedReader().forEachLine { line ->
                onFrame(gson.fromJson(line, WireFrame::class.java))
            }
        } catch (e: IOException) {
            failure = e
        } finally {
            connection.disconnect()
        }
        onStreamEnd(connection, failure)
    }

    private fun onStreamEnd(connection: HttpURLConnection, failure: IOException?) {
        if (stream !== connection) return
        stream = null
        when {
            endQuietly -> {
                endQuietly = false
                transition(State.Idle)
            }
            currentState is State.Closing -> transition(State.Closed(1000, (currentState as State.Closing).reason))
            currentState == State.Idle || currentState is State.Closed || currentState is State.Error -> {}
            else -> transition(State.Error(ErrorCode.WebsocketError, failure?.message ?: "The connection was closed."))
        }
    }

    private fun onFrame(frame: WireFrame) {
        when (frame.kind) {
            "session" -> {
                frame.token?.let { vault.store(vault.keys.tokenKey, it) }
                streamId = frame.id
                fileAttachmentProfile = frame.profile
                invalidateConversationCache()
                transition(State.Connected)
                transition(if (frame.readOnly) State.ReadOnly else State.Configured(connected = true, newSession = frame.newSession))
            }
            "message" -> frame.message?.let { onMessage(it.toMessage()) }
            "messageError" -> messageListener?.invoke(
                MessageEvent.MessageUpdated(
                    Message(id = frame.id.orEmpty(), state = Message.State.Error(ErrorCode.fromCode(frame.code), frame.text))
                )
            )
            "typing" -> eventListener?.invoke(Event.AgentTyping(frame.durationMs))
            "cleared" -> {
                vault.remove(vault.keys.tokenKey)
                endQuietly = true
                eventListener?.invoke(Event.ConnectionClosed(Event.ConnectionClosed.Reason.ConversationCleared))
            }
            "error" -> if (currentState == State.Connecting) {
                transition(State.Error(ErrorCode.fromCode(frame.code), frame.text))
            } else {
                eventListener?.invoke(Event.Error(ErrorCode.fromCode(frame.code), frame.text))
            }
        }
    }

    private fun onMessage(message: Message) {
        messages.add(message)
        when {
            message.events.isNotEmpty() -> message.events.forEach { event ->
                if (event == Event.ConversationDisconnect) transition(State.ReadOnly)
                eventListener?.invoke(event)
            }
            message.direction == Message.Direction.Inbound -> messageListener?.invoke(MessageEvent.MessageUpdated(message))
            message.messageType == Message.Type.QuickReply -> messageListener?.invoke(MessageEvent.QuickReplyReceived(message))
            message.messageType == Message.Type.Cards -> messageListener?.invoke(MessageEvent.CardMessageReceived(message))
            else -> messageListener?.invoke(MessageEvent.MessageInserted(message))
        }
    }

    private fun checkConfigured(allowReadOnly: Boolean = false) {
        val state = currentState
        if (!(state is State.Configured || (allowReadOnly && state == State.ReadOnly))) {
            throw IllegalStateException("Not allowed in state $state")
        }
    }

    override suspend fun fetchNextPage() {
        checkConfigured(allowReadOnly = true)
        if (startOfConversation && historyCursor != null) {
            messageListener?.invoke(MessageEvent.HistoryFetched(emptyList(), true))
            return
        }
        val reply = withContext(Dispatchers.IO) {
            try {
                request(WireFrame("history", before = historyCursor))
            } catch (e: IOException) {
                WireFrame("error", text = e.message)
            }
        }
        if (reply.kind == "error") {
            eventListener?.invoke(Event.Error(ErrorCode.HistoryFetchFailure, reply.text))
            return
        }
        historyCursor = reply.before
        startOfConversation = reply.startOfConversation
        val page = reply.messages.orEmpty().map { it.toMessage() }
        messages.addAll(0, page)
        messageListener?.invoke(MessageEvent.HistoryFetched(page, reply.startOfConversation))
    }

    override fun sendMessage(text: String, customAttributes: Map<String, String>) =
        sendUserMessage(Message(state = Message.State.Sending, text = text), customAttributes)

    override fun sendQuickReply(buttonResponse: ButtonResponse) = sendUserMessage(
        Message(
            state = Message.State.Sending, messageType = Message.Type.QuickReply, type = "Structured",
            text = buttonResponse.text, quickReplies = listOf(buttonResponse),
        ),
    )

    override fun sendCardReply(postbackResponse: ButtonResponse) {
        checkConfigured()
        send(WireFrame("message", message = WireMessage(UUID.randomUUID().toString(), text = postbackResponse.text, quickReplies = listOf(postbackResponse), type = "Postback")))
    }

    private fun sendUserMessage(message: Message, customAttributes: Map<String, String> = emptyMap()) {
        checkConfigured()
        val attachmentIds = pendingAttachments.keys.toList()
        pendingAttachments.clear()
        val sentAttributes = attributes + customAttributes
        attributes.clear()
        messageListener?.invoke(MessageEvent.MessageInserted(message))
        send(
            WireFrame(
                "message",
                message = WireMessage(message.id, text = message.text, type = message.messageType.name, quickReplies = message.quickReplies),
                customAttributes = sentAttributes,
                attachmentIds = attachmentIds,
            ),
        ) { reply ->
            if (reply.kind == "error") {
                messageListener?.invoke(
                    MessageEvent.MessageUpdated(message.copy(state = Message.State.Error(ErrorCode.fromCode(reply.code), reply.text)))
                )
            }
        }
    }

    override fun attach(byteArray: ByteArray, fileName: String, uploadProgress: ((Float) -> Unit)?): String {
        checkConfigured()
        val profile = fileAttachmentProfile
        if (profile == null || !profile.enabled) throw IllegalArgumentException("Attachments are not enabled.")
        val mimeType = URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"
        if (profile.allowedFileTypes.isNotEmpty() && profile.allowedFileTypes.none { allowed ->
                allowed == mimeType || (allowed.endsWith("/*") && mimeType.startsWith(allowed.dropLast(1)))
            }
        ) {
            throw IllegalArgumentException("File type $mimeType is not allowed.")
        }
        val id = UUID.randomUUID().toString()
        thread(name = "messaging-upload", isDaemon = true) { upload(id, byteArray, fileName, uploadProgress) }
        return id
    }

    private fun upload(id: String, bytes: ByteArray, fileName: String, uploadProgress: ((Float) -> Unit)?) {
        val reply = try {
            val query = "token=${encode(vault.fetch(vault.keys.tokenKey))}&id=$id&name=${encode(fileName)}"
            val connection = URL("${configuration.deploymentUrl}/attachments?$query").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setFixedLengthStreamingMode(bytes.size)
            connection.outputStream.use { output ->
                bytes.asList().chunked(16 * 1024).fold(0) { written, chunk ->
                    output.write(chunk.toByteArray())
                    (written + chunk.size).also { uploadProgress?.invoke(it.toFloat() / bytes.size) }
                }
            }
            connection.readFrame()
        } catch (e: IOException) {
            WireFrame("error", code = ErrorCode.UnexpectedError.code, text = e.message)
        }
        val attachment = if (reply.kind == "error") {
            Attachment(id, fileName, bytes.size, Attachment.State.Error(ErrorCode.fromCode(reply.code), reply.text.orEmpty()))
        } else {
            Attachment(id, fileName, bytes.size, Attachment.State.Uploaded(reply.url.orEmpty())).also { pendingAttachments[id] = it }
        }
        messageListener?.invoke(MessageEvent.AttachmentUpdated(attachment))
    }

    override fun detach(attachmentId: String) {
        checkConfigured()
        pendingAttachments.remove(attachmentId)
        send(WireFrame("detach", id = attachmentId)) {
            messageListener?.invoke(MessageEvent.AttachmentUpdated(Attachment(attachmentId, state = Attachment.State.Detached)))
        }
    }

    override fun refreshAttachmentUrl(attachmentId: String) {
        checkConfigured(allowReadOnly = true)
        send(WireFrame("refresh", id = attachmentId)) { reply ->
            val state = if (reply.kind == "error") {
                Attachment.State.Error(ErrorCode.fromCode(reply.code), reply.text.orEmpty())
            } else {
                Attachment.State.Refreshed(reply.url.orEmpty())
            }
            messageListener?.invoke(MessageEvent.AttachmentUpdated(Attachment(attachmentId, reply.text, state = state)))
        }
    }

    override fun invalidateConversationCache() {
        historyCursor = null
        startOfConversation = false
        messages.clear()
    }

    override fun startNewChat() {
        if (currentState != State.ReadOnly) throw IllegalStateException("Can't start a new chat in state $currentState")
        // The service ends the old stream: its reader holds the connection's lock while it waits for a frame,
        // so disconnecting the connection here would wait as long. The reader closes it when it ends.
        send(WireFrame("disconnect", id = streamId, token = vault.fetch(vault.keys.tokenKey)))
        vault.remove(vault.keys.tokenKey)
        stream = null
        currentState = State.Idle
        connect()
    }

    override fun disconnect() {
        when (currentState) {
            State.Connected, State.ReadOnly, is State.Configured -> {}
            else -> throw IllegalStateException("Can't disconnect in state $currentState")
        }
        transition(State.Closing(1000, "The user has closed the connection."))
        send(WireFrame("disconnect", id = streamId))
    }

    override fun indicateTyping() {
        checkConfigured()
        send(WireFrame("typing"))
    }

    override fun shouldAuthorize(callback: (Boolean) -> Unit) = callback(!wasAuthenticated)

    override fun authorize(authCode: String, redirectUri: String, codeVerifier: String?) =
        send(WireFrame("authorize", text = authCode, url = redirectUri)) { reply ->
            if (reply.kind == "error") {
                eventListener?.invoke(Event.Error(ErrorCode.AuthFailed, reply.text))
            } else {
                vault.store(vault.keys.authRefreshTokenKey, reply.token.orEmpty())
                vault.store(vault.keys.wasAuthenticated, "true")
                eventListener?.invoke(Event.Authorized)
            }
        }

    override fun clearConversation() {
        checkConfigured(allowReadOnly = true)
        send(WireFrame("clear"))
    }

    override fun logoutFromAuthenticatedSession() {
        if (!wasAuthenticated) {
            eventListener?.invoke(Event.Error(ErrorCode.AuthLogoutFailed, "The session is not authenticated."))
            return
        }
        endQuietly = true
        send(WireFrame("logout")) { reply ->
            if (reply.kind == "error") {
                endQuietly = false
                eventListener?.invoke(Event.Error(ErrorCode.AuthLogoutFailed, reply.text))
            } else {
                listOf(vault.keys.tokenKey, vault.keys.authRefreshTokenKey, vault.keys.wasAuthenticated).forEach(vault::remove)
                eventListener?.invoke(Event.Logout)
            }
        }
    }

    /** Posts a command in order behind the earlier ones; a failed post answers as an error frame. */
    private fun send(frame: WireFrame, onReply: (WireFrame) -> Unit = {}) {
        commands.execute {
            onReply(
                try {
                    request(frame)
                } catch (e: IOException) {
                    if (frame.kind == "disconnect") onStreamEnd(stream ?: return@execute, e)
                    WireFrame("error", code = ErrorCode.WebsocketError.code, text = e.message)
                }
            )
        }
    }

    private fun request(frame: WireFrame): WireFrame = post("command", frame).run {
        try {
            readFrame()
        } finally {
            disconnect()
        }
    }

    private fun post(path: String, frame: WireFrame): HttpURLConnection {
        val body = gson.toJson(frame.copy(token = frame.token ?: vault.fetch(vault.keys.tokenKey))).toByteArray()
        return (URL("${configuration.deploymentUrl}/$path").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setFixedLengthStreamingMode(body.size)
            outputStream.use { it.write(body) }
            if (responseCode != 200) throw IOException("HTTP $responseCode")
        }
    }

    private fun HttpURLConnection.readFrame(): WireFrame =
        gson.fromJson(inputStream.reader().readText(), WireFrame::class.java) ?: WireFrame()

    private fun encode(value: String?) = URLEncoder.encode(value.orEmpty(), "UTF-8")

    private fun WireMessage.toMessage(): Message {
        val inbound = direction == Message.Direction.Inbound.name
        return Message(
            id = id,
            direction = if (inbound) Message.Direction.Inbound else Message.Direction.Outbound,
            state = if (inbound) Message.State.Sent else Message.State.Idle,
            messageType = Message.Type.entries.firstOrNull { it.name == type } ?: Message.Type.Text,
            type = if (events.isNullOrEmpty()) "Text" else "Event",
            text = text,
            timeStamp = timestamp,
            attachments = attachments.orEmpty().associate {
                it.id to Attachment(it.id, it.fileName, it.size, Attachment.State.Sent(it.url.orEmpty()))
            },
            events = events.orEmpty().mapNotNull { name ->
                listOf(Event.ConversationDisconnect, Event.ConversationAutostart).firstOrNull { it.toString() == name }
            },
            quickReplies = quickReplies.orEmpty(),
            cards = cards.orEmpty().map { Message.Card(it.title, it.description, it.imageUrl, it.actions) },
        )
    }
}
