// Stand-in for the messaging service that the transport talks to (it can't be had here). It listens
// on localhost only, keeps each deployment's conversation and serves, over HTTP, the deployment
// configuration, the translations, the session stream, the user's commands, the uploads and their
// downloads. A test or a run plays the agent through agentSays/agentQuickReplies/agentCards/
// agentTyping/agentDisconnects, or by POSTing a frame to /agent/<deploymentId>.
package com.daldario.cloud.messenger.server

import com.daldario.cloud.messenger.transport.core.ButtonResponse
import com.daldario.cloud.messenger.transport.core.ErrorCode
import com.daldario.cloud.messenger.transport.core.FileAttachmentProfile
import com.daldario.cloud.messenger.transport.core.Message
import com.daldario.cloud.messenger.transport.core.WireAttachment
import com.daldario.cloud.messenger.transport.core.WireCard
import com.daldario.cloud.messenger.transport.core.WireFrame
import com.daldario.cloud.messenger.transport.core.WireMessage
import com.daldario.cloud.messenger.transport.shyrka.receive.DeploymentConfig
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

class MessagingServer private constructor(private val http: HttpServer) {
    private val gson = Gson()
    private val deployments = ConcurrentHashMap<String, Deployment>()
    private val translations = ConcurrentHashMap<String, String>()

    /** The domain an account uses to reach this server. */
    val domain: String get() = "localhost:${http.address.port}"

    class StoredFile(val name: String, val bytes: ByteArray, var key: String)

    class Conversation(val token: String) {
        internal val messages = CopyOnWriteArrayList<WireMessage>()
        val customAttributes = ConcurrentHashMap<String, String>()
        @Volatile var readOnly = false
        @Volatile var userTypingCount = 0
        internal var stream: Stream? = null

        /** Whether the user's client holds the session stream open. */
        val connected: Boolean get() = stream?.isOpen == true

        /** The user's message texts, oldest first. */
        val userTexts: List<String> get() = messages.filter { it.direction == "Inbound" && it.events == null }.map { it.text.orEmpty() }
    }

    private class Deployment(val config: DeploymentConfig) {
        @Volatile var conversation: Conversation? = null
        val files = ConcurrentHashMap<String, StoredFile>()
    }

    internal class Stream(private val exchange: HttpExchange) {
        val id: String = UUID.randomUUID().toString()
        private val done = CountDownLatch(1)

        @Synchronized
        fun write(line: String) {
            try {
                exchange.responseBody.write("$line\n".toByteArray())
                exchange.responseBody.flush()
            } catch (e: IOException) {
                close()
            }
        }

        fun close() {
            if (done.count > 0) {
                done.countDown()
                exchange.close()
            }
        }

        val isOpen: Boolean get() = done.count > 0

        fun await() = done.await()
    }

    fun deploy(deploymentId: String, config: DeploymentConfig = DeploymentConfig(id = deploymentId)) {
        deployments[deploymentId] = Deployment(config)
    }

    fun addTranslations(language: String, json: String) {
        translations[language] = json
    }

    fun conversation(deploymentId: String): Conversation? = deployments[deploymentId]?.conversation

    fun file(deploymentId: String, id: String): StoredFile? = deployments[deploymentId]?.files?.get(id)

    fun agentSays(deploymentId: String, text: String) = agentMessage(deploymentId, WireMessage(type = "Text", text = text))

    fun agentQuickReplies(deploymentId: String, text: String, replies: List<ButtonResponse>) =
        agentMessage(deploymentId, WireMessage(type = "QuickReply", text = text, quickReplies = replies))

    fun agentCards(deploymentId: String, text: String, cards: List<Message.Card>) = agentMessage(
        deploymentId,
        WireMessage(type = "Cards", text = text, cards = cards.map { WireCard(it.title, it.description, it.imageUrl, it.actions) }),
    )

    fun agentTyping(deploymentId: String, durationMs: Long) {
        current(deploymentId).stream?.write(gson.toJson(WireFrame("typing", durationMs = durationMs)))
    }

    fun agentDisconnects(deploymentId: String) {
        current(deploymentId).readOnly = true
        agentMessage(deploymentId, WireMessage(type = "Event", events = listOf("ConversationDisconnect")))
    }

    private fun agentMessage(deploymentId: String, message: WireMessage): String {
        val id = UUID.randomUUID().toString()
        add(current(deploymentId), message.copy(id = id, direction = "Outbound"))
        return id
    }

    private fun current(deploymentId: String) =
        checkNotNull(conversation(deploymentId)) { "No conversation on deployment $deploymentId" }

    private fun add(conversation: Conversation, message: WireMessage) {
        val stamped = message.copy(timestamp = System.currentTimeMillis())
        conversation.messages.add(stamped)
        conversation.stream?.write(gson.toJson(WireFrame("message", message = stamped)))
    }

    fun stop() {
        deployments.values.forEach { it.conversation?.stream?.close() }
        http.stop(0)
    }

    private fun route(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.trim('/').split('/')
        try {
            when {
                parts.size == 2 && parts[0] == "translations" ->
                    translations[parts[1].removeSuffix(".json")]?.let { exchange.reply(it) } ?: exchange.notFound()
                parts.size == 2 && parts[0] == "agent" -> {
                    val frame = exchange.readFrame()
                    when (frame.kind) {
                        "typing" -> agentTyping(parts[1], frame.durationMs)
                        "disconnect" -> agentDisconnects(parts[1])
                        else -> agentMessage(parts[1], frame.message ?: WireMessage(text = frame.text))
                    }
                    exchange.reply(gson.toJson(WireFrame("ok")))
                }
                parts.size >= 3 && parts[0] == "api" -> {
                    val deployment = deployments[parts[1]] ?: return exchange.notFound()
                    when (parts[2]) {
                        "config.json" -> exchange.reply(gson.toJson(deployment.config))
                        "connect" -> connect(exchange, deployment)
                        "command" -> exchange.reply(gson.toJson(command(deployment, exchange.readFrame(), exchange)))
                        "attachments" -> exchange.reply(gson.toJson(upload(deployment, exchange)))
                        "files" -> {
                            val file = deployment.files[parts.getOrNull(3)]?.takeIf { it.key == parts.getOrNull(4) }
                            file?.let { exchange.reply(it.bytes) } ?: exchange.notFound()
                        }
                        else -> exchange.notFound()
                    }
                }
                else -> exchange.notFound()
            }
        } catch (e: IllegalStateException) {
            exchange.sendResponseHeaders(409, -1)
            exchange.close()
        } catch (e: IOException) {
            exchange.close()
        }
    }

    private fun connect(exchange: HttpExchange, deployment: Deployment) {
        val request = exchange.readFrame()
        val stream = Stream(exchange)
        synchronized(deployment) {
            val existing = deployment.conversation?.takeIf { request.token != null && it.token == request.token }
            val conversation = existing ?: Conversation(UUID.randomUUID().toString())
            deployment.conversation?.takeIf { it !== conversation }?.stream?.close()
            deployment.conversation = conversation
            conversation.stream?.close()
            conversation.stream = stream
            exchange.sendResponseHeaders(200, 0)
            stream.write(
                gson.toJson(
                    WireFrame(
                        "session", conversation.token, newSession = existing == null, readOnly = conversation.readOnly,
                        profile = deployment.profile(), id = stream.id,
                    ),
                ),
            )
            if (existing == null && deployment.config.messenger.apps.conversations.autoStart.enabled) {
                add(conversation, WireMessage(UUID.randomUUID().toString(), type = "Event", events = listOf("ConversationAutostart")))
            }
        }
        stream.await()
    }

    private fun Deployment.profile(): FileAttachmentProfile {
        val modes = config.messenger.fileUpload.modes
        return FileAttachmentProfile(modes.isNotEmpty(), modes.flatMap { it.fileTypes }, modes.maxOfOrNull { it.maxFileSizeKB } ?: 0)
    }

    private fun command(deployment: Deployment, frame: WireFrame, exchange: HttpExchange): WireFrame {
        if (frame.kind == "authorize") {
            return if (frame.text.isNullOrBlank()) error(ErrorCode.AuthFailed, "The authorization code is missing.")
            else WireFrame("authorized", token = UUID.randomUUID().toString())
        }
        val conversation = deployment.conversation?.takeIf { it.token == frame.token }
            ?: return error(ErrorCode.SessionNotFound, "The session was not found.")
        when (frame.kind) {
            "message" -> {
                val message = frame.message ?: return error(ErrorCode.MissingParameter, "The message is missing.")
                if ((message.text?.length ?: 0) > MaxTextLength) return error(ErrorCode.MessageTooLong, "The message is too long.")
                val attributes = frame.customAttributes.orEmpty()
                if (gson.toJson(attributes).toByteArray().size > 2048) {
                    conversation.stream?.write(
                        gson.toJson(WireFrame("messageError", id = message.id, code = ErrorCode.CustomAttributeSizeTooLarge.code, text = "Custom attributes exceed 2048 bytes.")),
                    )
                    return WireFrame("ok")
                }
                conversation.customAttributes.putAll(attributes)
                val files = frame.attachmentIds.orEmpty().mapNotNull { id ->
                    deployment.files[id]?.let { WireAttachment(id, it.name, it.bytes.size, exchange.fileUrl(id, it)) }
                }
                add(conversation, message.copy(direction = "Inbound", attachments = files.ifEmpty { null }))
            }
            "typing" -> conversation.userTypingCount++
            "history" -> {
                val end = (frame.before ?: conversation.messages.size).coerceAtMost(conversation.messages.size)
                val start = (end - PageSize).coerceAtLeast(0)
                return WireFrame("history", messages = conversation.messages.subList(start, end).toList(), before = start, startOfConversation = start == 0)
            }
            "detach" -> deployment.files.remove(frame.id)
            "refresh" -> {
                val file = deployment.files[frame.id] ?: return error(ErrorCode.AttachmentNotFound, "The attachment was not found.")
                file.key = UUID.randomUUID().toString()
                return WireFrame("refreshed", id = frame.id, text = file.name, url = exchange.fileUrl(frame.id.orEmpty(), file))
            }
            "disconnect" -> conversation.stream?.takeIf { it.id == frame.id }?.close()
            "clear", "logout" -> {
                deployment.conversation = null
                if (frame.kind == "clear") conversation.stream?.write(gson.toJson(WireFrame("cleared")))
                conversation.stream?.close()
            }
        }
        return WireFrame("ok")
    }

    private fun upload(deployment: Deployment, exchange: HttpExchange): WireFrame {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val bytes = exchange.requestBody.readBytes()
        val name = query["name"].orEmpty()
        val maxBytes = deployment.profile().maxFileSizeKB * 1024
        return when {
            deployment.conversation?.token != query["token"] -> error(ErrorCode.SessionNotFound, "The session was not found.")
            name.isBlank() || query["id"].isNullOrBlank() -> error(ErrorCode.MissingParameter, "The file name or id is missing.")
            name.length > 255 -> error(ErrorCode.FileNameTooLong, "The file name is too long.")
            maxBytes > 0 && bytes.size > maxBytes -> error(ErrorCode.FileSizeInvalid, "The file is larger than ${maxBytes / 1024} KB.")
            else -> {
                val file = StoredFile(name, bytes, UUID.randomUUID().toString())
                deployment.files[query.getValue("id")] = file
                WireFrame("uploaded", id = query["id"], url = exchange.fileUrl(query.getValue("id"), file))
            }
        }
    }

    private fun HttpExchange.fileUrl(id: String, file: StoredFile) =
        "http://${requestHeaders.getFirst("Host")}/api/${requestURI.path.split('/')[2]}/files/$id/${file.key}/${URLEncoder.encode(file.name, "UTF-8")}"

    private fun error(code: ErrorCode, text: String) = WireFrame("error", code = code.code, text = text)

    private fun HttpExchange.readFrame(): WireFrame = gson.fromJson(requestBody.reader().readText(), WireFrame::class.java) ?: WireFrame()

    private fun HttpExchange.reply(text: String) = reply(text.toByteArray())

    private fun HttpExchange.reply(bytes: ByteArray) {
        sendResponseHeaders(200, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    private fun HttpExchange.notFound() {
        sendResponseHeaders(404, -1)
        close()
    }

    companion object {
        const val PageSize = 25
        const val MaxTextLength = 4096

        /** Starts a server on localhost; port 0 takes a free port. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): MessagingServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            http.executor = Executors.newCachedThreadPool { Thread(it, "messaging-server").apply { isDaemon = true } }
            return MessagingServer(http).also { server ->
                http.createContext("/") { server.route(it) }
                http.start()
            }
        }

        /** Runs a server with one deployment: arguments are the deployment id and the port. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.getOrNull(1)?.toInt() ?: 0)
            server.deploy(args.getOrNull(0) ?: "local-deployment")
            println("Messaging server at ${server.domain}")
            Thread.currentThread().join()
        }
    }
}
