/*
 * Drives the chat activity the way a user would, against a messaging server the test starts on the
 * port taken from the app's domain string. open deploys a configuration on the server and then
 * starts the activity, and the other helpers act on whatever activity is on top of the
 * AndroidDriver. Every action is followed by driver.settle so that queued main-thread work runs,
 * and until and pass loop between settling and short sleeps so that network threads can deliver.
 * The screen's contents are read by walking the visible view trees of the activity and of its
 * shown dialogs. stop must run after every use, because it is what shuts the server down.
 */
package com.ralbedor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.material3.ComposedButtons
import com.daldario.cloud.messenger.server.MessagingServer
import com.daldario.cloud.ui.components.InputControllersHandler
import com.daldario.cloud.messenger.transport.shyrka.receive.Apps
import com.daldario.cloud.messenger.transport.shyrka.receive.Conversations
import com.daldario.cloud.messenger.transport.shyrka.receive.DeploymentConfig
import com.daldario.cloud.messenger.transport.shyrka.receive.FileUpload
import com.daldario.cloud.messenger.transport.shyrka.receive.Messenger
import com.daldario.cloud.messenger.transport.shyrka.receive.Mode
import com.daldario.cloud.ui.views.autocomplete.CustomedAutocompleteTextView
import com.velrelia.ride.AndroidDriver
import com.daldario.cloud.messenger.transport.core.WireMessage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The chat screen opened as the app opens it, against the messaging server replacement started
 * where R.string.DALDARIO_DOMAIN points; a user's taps and typing, and what the screen shows.
 */
class ChatScreen(val deploymentId: String = "deployment-1") {
    val app = RuntimeEnvironment.getApplication()!!
    /**
     * Only the part after the last colon is used, so a domain ending in ":8080" starts the server
     * on port 8080.
     */
    val server: MessagingServer = MessagingServer.start(app.getString(com.velrelia.ride.R.string.DALDARIO_DOMAIN).substringAfterLast(':').toInt())
    val driver = AndroidDriver(app)
    /**
     * The cast fails if some other activity is on top, for example a picker that has not returned
     * yet.
     */
    val activity: DaldarioChatActivity get() = driver.top as DaldarioChatActivity

    /** Opens the chat of the deployment and waits until it started. */
    fun open(config: DeploymentConfig = config(), started: Boolean = true): ChatScreen = apply {
        // The configuration is deployed before the activity starts, so the activity finds it on
        // its first request.
        server.deploy(deploymentId, config)
        reopen(started)
    }

    /** Closes the screen if it is open and opens it again on the same deployment. */
    fun reopen(started: Boolean = true) {
        // Finishing and settling first makes sure the old activity is gone, so driver.top then
        // refers to the new one.
        driver.top?.finish()
        driver.settle()
        driver.start(DaldarioChatActivity::class.java, Intent().putExtra(DaldarioChatActivity.DEPLOYMENT_ID, deploymentId))
        // The chat counts as started only when the server sees a connection, the input is shown
        // and the repository holds chat data.
        if (started) until("the chat started") {
            server.conversation(deploymentId)?.connected == true && input() != null && activity.handler.chatRepository.chatData.isNotEmpty()
        }
    }

    /** Adds a message of the agent's, sent [daysAgo] days ago, at the start of the conversation. */
    fun pastMessage(text: String, daysAgo: Int) {
        // The arithmetic is done in Long, so two days gives 2 * 24 * 3,600,000 = 172,800,000 ms
        // before now.
        val time = System.currentTimeMillis() - daysAgo * 24 * 3600_000L
        // Putting the message at index 0 makes it the oldest in the history; the conversation must
        // already exist, so this needs open first.
        server.conversation(deploymentId)!!.messages.add(0, WireMessage(UUID.randomUUID().toString(), "Outbound", text = text, timestamp = time))
    }

    /** A deployment's configuration with the features a job needs. */
    fun config(markdown: Boolean = false, typing: Boolean = false, clear: Boolean = false, uploadTypes: List<String> = emptyList()) =
        DeploymentConfig(
            id = deploymentId,
            messenger = Messenger(
                apps = Apps(Conversations(showAgentTypingIndicator = typing, markdown = Conversations.Markdown(markdown), conversationClear = Conversations.ConversationClear(clear))),
                fileUpload = FileUpload(modes = if (uploadTypes.isEmpty()) emptyList() else listOf(Mode(uploadTypes, 1024))),
            ),
        )

    fun stop() {
        // The server is stopped in the finally block, so its port is freed even if closing the
        // activity throws.
        try {
            driver.top?.finish()
            driver.settle()
        } finally {
            server.stop()
        }
    }

    /** Waits, running the screen's main thread, until [condition] holds. */
    fun until(what: String, condition: () -> Boolean) {
        // Waits at most ten seconds; on timeout, the error lists the texts on screen to show what
        // the screen held instead.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            driver.settle()
            if (condition()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("Timed out waiting for $what; the screen shows ${texts()}")
            // The short sleep gives the server and network threads time to make progress between
            // settles.
            Thread.sleep(20)
        }
    }

    /** Runs the screen's main thread for [ms] milliseconds, as time passes for the messages on their way. */
    fun pass(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            driver.settle()
            Thread.sleep(20)
        }
    }

    /** Every view shown: the screen's and its dialogs'. */
    fun views(): List<View> = (listOf(driver.top!!.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView })
        .flatMap { all(it) }

    /**
     * A view that is not VISIBLE is dropped together with its whole subtree, so hidden parts of
     * the screen never count as shown.
     */
    private fun all(view: View): List<View> =
        if (view.visibility != View.VISIBLE) emptyList()
        else listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    fun texts(): List<String> = views().filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() }

    /**
     * This matches part of a text, so "No" is also found inside any longer text that contains it.
     */
    fun shows(text: String) = texts().any { text in it }

    fun input(): CustomedAutocompleteTextView? = views().filterIsInstance<CustomedAutocompleteTextView>().firstOrNull()

    /** Taps the view that shows [text], or else the composed button that does (a carousel card's). */
    fun tap(text: String) {
        // An exact match wins over a partial match; among several matches, the last one in tree
        // order is taken.
        val view = views().filterIsInstance<TextView>().lastOrNull { it.text.toString() == text }
            ?: views().filterIsInstance<TextView>().lastOrNull { text in it.text.toString() }
        // Composed buttons sit outside the view tree, so they are tried only when no TextView
        // shows the text.
        if (view == null && ComposedButtons.tap(text)) return driver.settle()
        view ?: throw AssertionError("Nothing shows \"$text\"; the screen shows ${texts()} and buttons ${ComposedButtons.texts}")
        // Walks up from the matched view to the nearest ancestor that has a click listener; if
        // there is none, nothing is clicked and no error is raised.
        generateSequence<View>(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }?.performClick()
        driver.settle()
    }

    /** Taps the chat input's attach button, then hands [file] back from the picker that opened. */
    fun attach(file: File) {
        tapAttach()
        answerPicker(file)
    }

    /** Taps the chat input's attach button once the deployment's upload settings have reached it. */
    fun tapAttach() {
        val buttons = listOf(com.daldario.cloud.ui.R.id.input_file_upload_view, com.daldario.cloud.ui.R.id.input_media_upload_view)
        // Either upload button counts, but only once it has a click listener, which it gets when
        // the upload settings have arrived.
        until("an attach button") { views().any { it.id in buttons && it.hasOnClickListeners() } }
        views().first { it.id in buttons && it.hasOnClickListeners() }.performClick()
        driver.settle()
    }

    fun answerPicker(file: File) {
        // The most recent intent the app sent out of the screen is taken as the picker's.
        val picker = driver.outside.lastOrNull() ?: throw AssertionError("No picker opened; the screen shows ${texts()}")
        // Answers the picker with the file's URI as the data of the result.
        shadowOf(top).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        driver.settle()
    }

    /** Has the agent send [frame] (JSON), as the agent's side of the service does through the server replacement. */
    fun agent(frame: String) {
        // Posts to the server's agent endpoint for this deployment, and the server passes the
        // frame on to the chat.
        val connection = URL("http://${server.domain}/agent/$deploymentId").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(frame.toByteArray()) }
        // Reading the response blocks until the server has handled the request, so the frame has
        // been accepted before this returns.
        connection.inputStream.use { it.readBytes() }
    }

    /** A file of the app's cache with [text] in it. */
    fun file(name: String, text: String) = File(app.cacheDir, name).apply { writeText(text) }

    /** Types [text] into the chat input and taps send. */
    fun type(text: String) {
        // The input must be shown, or this throws.
        input()!!.setText(text)
        driver.settle()
        (views().first { it is InputControllersHandler }).performClick()
        driver.settle()
    }

    val top: Activity get() = driver.top!!
}
