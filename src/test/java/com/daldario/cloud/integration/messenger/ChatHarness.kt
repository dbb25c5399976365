/*
 * Scaffolding for messenger-engine integration tests: a MessagingServer started before and stopped
 * after each test, deployment configs built from a few flags, and engines made through
 * ChatEngineFactory.Default with a shared Recorder as their listener. Recorder turns each listener
 * callback into a named event on a blocking queue, so tests wait for events in order with await.
 * startChat deploys the config, then prepares the engine with the account and waits for
 * "configuration". It then creates the chat and waits for "Started".
 */
package com.daldario.cloud.integration.messenger

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.integration.core.ChatListener
import com.daldario.cloud.integration.core.configuration.ChatSettings
import com.daldario.cloud.integration.utils.ChatEngineFactory
import com.daldario.cloud.messenger.server.MessagingServer
import com.daldario.cloud.messenger.transport.shyrka.receive.Apps
import com.daldario.cloud.messenger.transport.shyrka.receive.Auth
import com.daldario.cloud.messenger.transport.shyrka.receive.Conversations
import com.daldario.cloud.messenger.transport.shyrka.receive.DeploymentConfig
import com.daldario.cloud.messenger.transport.shyrka.receive.FileUpload
import com.daldario.cloud.messenger.transport.shyrka.receive.Messenger
import com.daldario.cloud.messenger.transport.shyrka.receive.Mode
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment

/** Records what an engine reports, by name: the state names, "error:<code>", "status:<n>" and so on. */
class Recorder : ChatListener {
    /**
     * A blocking queue because callbacks arrive on engine threads while the test thread polls.
     */
    private val events = LinkedBlockingQueue<Pair<String, Any?>>()
    /**
     * Runs before the refresh event is recorded, so a test can react to a refresh before await
     * returns it.
     */
    var onRefreshed: (String, String?, String?) -> Unit = { _, _, _ -> }

    private fun record(name: String, value: Any? = null) = events.add(name to value)

    override fun onError(error: NRError) { record("error:${error.errorCode}", error) }
    override fun onConfiguration(settings: ChatSettings) { record("configuration", settings) }
    /**
     * States are recorded under the bare new state name, such as "Started", with the state data as
     * the value.
     */
    override fun stateChanged(previousState: String, currentState: String, data: Any?) { record(currentState, data) }
    override fun messageStatusChanged(statement: ChatStatement, status: Int) { record("status:$status", statement) }
    override fun messageArrived(statement: ChatStatement) { record("arrived", statement) }
    override fun showTypingIndicator() { record("typing:show") }
    override fun hideTypingIndicator() { record("typing:hide") }
    override fun onAttachmentAdded(id: String, fileName: String?, fileData: ByteArray?) { record("attachment:added", id) }
    override fun onAttachmentUploaded(attachmentId: String, fileName: String?, attachmentUrl: String?) {
        record("attachment:uploaded", attachmentUrl)
    }
    override fun onAttachmentRefreshed(attachmentId: String, fileName: String?, attachmentUrl: String?) {
        onRefreshed(attachmentId, fileName, attachmentUrl)
        record("attachment:refreshed", attachmentUrl)
    }

    /** Skips other events until the named one; returns its value. */
    fun await(name: String): Any? {
        // Names of skipped events, used only in the failure message; skipped events are consumed
        // and lost to later awaits.
        val seen = mutableListOf<String>()
        // One deadline for the whole wait, not per event; the remaining time is recomputed on each
        // poll.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (true) {
            // poll returns null once the time runs out, which becomes the AssertionError.
            val event = events.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS)
                ?: throw AssertionError("No $name; seen $seen")
            if (event.first == name) return event.second
            seen += event.first
        }
    }
}

/** A messaging server per test, and engines made as the app makes them. */
abstract class ChatHarness {
    lateinit var server: MessagingServer
    val recorder = Recorder()
    /**
     * The one id shared by config, account, deploy and the conversation lookup.
     */
    val deploymentId = "deployment-1"

    @Before
    fun startServer() {
        server = MessagingServer.start()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * typing turns on both the agent and the user indicator. With no uploadTypes there are no
     * upload modes at all, and maxFileSizeKB only takes effect alongside types.
     */
    fun config(
        clear: Boolean = false,
        typing: Boolean = false,
        auth: Boolean = false,
        uploadTypes: List<String> = emptyList(),
        maxFileSizeKB: Long = 0,
    ) = DeploymentConfig(
        id = deploymentId,
        messenger = Messenger(
            apps = Apps(Conversations(showAgentTypingIndicator = typing, showUserTypingIndicator = typing, conversationClear = Conversations.ConversationClear(clear))),
            fileUpload = FileUpload(modes = if (uploadTypes.isEmpty()) emptyList() else listOf(Mode(uploadTypes, maxFileSizeKB))),
        ),
        auth = Auth(auth),
    )

    /**
     * Reads server.domain, so it needs startServer to have run first.
     */
    fun account() = MessengerAccount(deploymentId, server.domain)

    /**
     * The factory returns its engine type, which is cast to MessengerChat; the listener is set
     * before any call that could report events.
     */
    @Suppress("DEPRECATION")
    fun engine(): MessengerChat = (ChatEngineFactory.Default()
        .create(RuntimeEnvironment.getApplication(), MessengerEngine::class.java) as MessengerChat)
        .also { it.chatListener = recorder }

    /** Prepares and creates an engine, and waits until its chat started; startedData holds the start's data. */
    fun startChat(config: DeploymentConfig = config(), account: MessengerAccount = account()): MessengerChat {
        // Deployed before the engine exists, so that prepare loads this config.
        server.deploy(deploymentId, config)
        return engine().apply {
            prepare(account)
            // create only after the configuration has arrived.
            recorder.await("configuration")
            create()
            startedData = recorder.await("Started")
        }
    }

    /**
     * Null until startChat has waited for "Started".
     */
    var startedData: Any? = null

    /**
     * Throws IllegalStateException while the server holds no conversation for the deployment.
     */
    val conversation get() = checkNotNull(server.conversation(deploymentId))

    /**
     * Checks every 20 ms for ten seconds and fails with the given description once the deadline
     * passes.
     */
    fun until(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}
