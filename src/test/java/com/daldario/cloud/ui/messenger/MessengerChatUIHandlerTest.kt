/*
 * Drives a MessengerChatUIHandler made by SDKHandlerFactory against the harness server, with a
 * screen delegate and a host listener that only record what they are told. Screen calls are kept
 * as tagged pairs in shown and host events in hostEvents, so tests can assert on component
 * updates, removals, notifications and events passed up. startChat wires the listener and
 * delegate, starts the chat and waits until the input is enabled. waitFor idles the main looper on
 * every poll so work the handler posts there runs. Tests then feed states, agent events, user
 * actions and errors, and wait for their effects on the screen, the repository or the server.
 */
package com.daldario.cloud.ui.messenger

import android.net.Uri
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.core.utils.EventListener
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.core.utils.Notification
import com.daldario.cloud.integration.bot.models.InputMethod
import com.daldario.cloud.integration.bot.models.QuickOption
import com.daldario.cloud.integration.core.EndedReason
import com.daldario.cloud.integration.core.ErrorEvent
import com.daldario.cloud.integration.core.FileAttachEventData
import com.daldario.cloud.integration.core.UnavailableEvent
import com.daldario.cloud.integration.core.UserEvent
import com.daldario.cloud.integration.messenger.ChatHarness
import com.daldario.cloud.integration.messenger.attachment.UploadStatus
import com.daldario.cloud.messenger.transport.core.ButtonResponse
import com.daldario.cloud.messenger.transport.shyrka.receive.DeploymentConfig
import com.daldario.cloud.ui.adapter.QuickOptionsAdapter
import com.daldario.cloud.ui.components.ChatbarData
import com.daldario.cloud.ui.structure.ConfigurationEvent
import com.daldario.cloud.ui.structure.UserInputEvent
import com.daldario.cloud.ui.structure.elements.DividedSystemChatElement
import com.daldario.cloud.ui.structure.elements.IncomingChatElement
import com.daldario.cloud.ui.structure.elements.LocalChatElement
import com.daldario.cloud.ui.structure.elements.QuickReplyChatElement
import com.daldario.cloud.ui.structure.elements.SystemChatElement
import com.daldario.cloud.ui.structure.handlers.ChatDelegate
import com.daldario.cloud.ui.structure.handlers.SDKHandlerFactory
import com.daldario.cloud.ui.views.TypingViewData
import com.daldario.cloud.ui.views.autocomplete.ChatInputData
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The handler as SDKHandlerFactory makes it, with a host and a screen that record what they are told. */
@RunWith(RobolectricTestRunner::class)
class MessengerChatUIHandlerTest : ChatHarness() {
    /**
     * Every screen call in order, as a prefixed tag with the data passed. tags() and input read
     * from it.
     */
    private val shown = CopyOnWriteArrayList<Pair<String, Any?>>()
    private val hostEvents = CopyOnWriteArrayList<Event>()
    private lateinit var handler: MessengerChatUIHandler

    private val screen = object : ChatDelegate {
        override fun updateCmp(tag: String, data: Any?) { shown += "update:$tag" to data }
        override fun removeCmp(tag: String, immediate: Boolean) { shown += "remove:$tag" to null }
        // A component exists when its most recent call was an update rather than a removal.
        override fun componentExist(tag: String) = shown.lastOrNull { it.first.endsWith(":$tag") }?.first?.startsWith("update") == true
        override fun notify(notification: Notification) { shown += "notify:${notification.notification}" to null }
        override fun showDialog(dialog: DialogFragment) {}
        override fun pickDocument(fileTypes: Array<String>) {}
        override fun pickMedia(imageTypes: Array<String>, videoTypes: Array<String>) {}
        override fun captureImageByCamera(fileTypes: Array<String>) {}
        override fun captureVideoByCamera(fileTypes: Array<String>) {}
    }

    // The host takes the deployment's configuration as it comes.
    private val host = object : EventListener {
        // Every event is recorded. A ConfigurationEvent is answered at once through its callback,
        // and a null UI configuration fails the test.
        override fun handleEvent(name: String, event: Event) {
            hostEvents += event
            (event as? ConfigurationEvent)?.run { callback(chatSettings, uiConfiguration!!) }
        }
    }

    /**
     * Idling the main looper inside the polled condition lets the handler's posted UI work run
     * between checks.
     */
    private fun waitFor(what: String, condition: () -> Boolean) =
        until(what) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private val elements get() = handler.chatRepository.chatData
    /**
     * The last chat input data shown; it throws if no input has been shown yet.
     */
    private val input get() = shown.last { it.first == "update:chatInputCmp" }.second as ChatInputData
    private fun tags(prefix: String) = shown.map { it.first }.filter { it.startsWith(prefix) }

    private fun startChat(config: DeploymentConfig = config()) {
        server.deploy(deploymentId, config)
        // The factory picks the handler from the account, and the cast fails the test if it is not
        // the messenger handler.
        handler = SDKHandlerFactory().getHandler(RuntimeEnvironment.getApplication(), account()) as MessengerChatUIHandler
        // The listener and delegate are set before startChat, so the configuration event and the
        // first screen updates are caught.
        handler.setListener(host)
        handler.setChatDelegate(screen)
        handler.startChat(account())
        // The chat counts as started once an input update arrives with input enabled.
        waitFor("the chat started") { (shown.lastOrNull { it.first == "update:chatInputCmp" }?.second as? ChatInputData)?.inputEnabled == true }
    }

    private fun attach(name: String, body: String) {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeText(body) }
        // A refusal reaches the host before the handler drops the file; onAttach runs after both.
        val attempted = CountDownLatch(1)
        // file_attach carries the file's Uri and a callback, and the latch opens when that
        // callback runs.
        handler.handleEvent("user_action", UserEvent("file_attach", data = FileAttachEventData(Uri.fromFile(file)) { attempted.countDown() }))
        waitFor("the attempt to attach $name") { attempted.count == 0L }
    }

    @Test
    fun statesShowTheStartTheEndAndTheUnavailableChat() {
        startChat()
        // At start the chat holds just one element, a system element.
        assertTrue(elements.single() is SystemChatElement)
        handler.onResume()
        waitFor("the chat bar") { shown.any { it.first == "update:chatBarCmp" && it.second is ChatbarData } }

        // An Ended state with the Operator reason swaps the input for a bottom button and adds a
        // divided system element.
        handler.stateChanged("Started", "Ended", EndedReason.Operator)
        waitFor("the button that starts anew") { "update:chatBottomButton" in tags("update") }
        assertTrue("remove:chatInputCmp" in tags("remove"))
        assertTrue(elements.any { it is DividedSystemChatElement })

        // Moving on to Unavailable tells the host with an UnavailableEvent and notifies the screen
        // with on_chat_end.
        handler.stateChanged("Ended", "Unavailable", null)
        waitFor("the host told") { hostEvents.any { it is UnavailableEvent } }
        assertTrue("notify:on_chat_end" in tags("notify"))
    }

    @Test
    fun messagesArriveAndSentOnesAreMarkedSent() {
        startChat()
        server.agentSays(deploymentId, "Hello from the agent")
        waitFor("the agent's message") { elements.any { it is IncomingChatElement && it.text == "Hello from the agent" } }
        input.onSend!!("Hi there")
        // A blank text is not sent; only Hi there reaches the server.
        input.onSend!!("   ")
        // The local copy of the message must reach status 1.
        waitFor("the message sent") { elements.any { it is LocalChatElement && it.text == "Hi there" && it.status() == 1 } }
        assertEquals(listOf("Hi there"), conversation.userTexts)
    }

    @Test
    fun typingIsShownAndHiddenAndOnlyTheUsersTypingIsSent() {
        startChat(config(typing = true))
        // Showing typing updates liveTypingCmp with TypingViewData, and hiding it removes the
        // component.
        handler.showTypingIndicator()
        handler.hideTypingIndicator()
        waitFor("typing shown and hidden") { "remove:liveTypingCmp" in tags("remove") }
        assertTrue(shown.any { it.first == "update:liveTypingCmp" && it.second is TypingViewData })

        // A manual input start and stop must send exactly one typing event, and the send that
        // follows adds none.
        handler.handleEvent("user_action", UserInputEvent(InputMethod.manuallyTyped, UserInputEvent.InputInProgress))
        handler.handleEvent("user_action", UserInputEvent(InputMethod.manuallyTyped, UserInputEvent.InputStopped))
        input.onSend!!("typed")
        until("the message") { conversation.userTexts == listOf("typed") }
        assertEquals(1, conversation.userTypingCount)
    }

    @Test
    fun quickRepliesAreOfferedAndATappedOneIsSentAndWithdrawn() {
        startChat()
        server.agentQuickReplies(deploymentId, "Pick one", listOf(ButtonResponse("Yes", "yes", "Button"), ButtonResponse("No", "no", "Button")))
        waitFor("the options") { elements.any { it is QuickReplyChatElement } }
        val options = elements.filterIsInstance<QuickReplyChatElement>().single()
        // The options element carries the prompt and both button texts.
        assertEquals("Pick one" to listOf("Yes", "No"), options.text to options.quickReplies.map { it.text })
        // The prompt also appears as a plain incoming element besides the options.
        assertTrue(elements.any { it !is QuickReplyChatElement && it is IncomingChatElement && it.text == "Pick one" })

        val quickReplyUI = handler.configurationRepository.uiConfiguration.chatElementsUIProvider.incomingUIProvider.quickReplyUIProvider
        // Rebuilds the options as the screen shows them, keeping each payload. The adapter then
        // reports a tap on the first option to the handler.
        val shownOptions = options.quickReplies.map { QuickOption(it.text, it.type, "").apply { payload = it.payload } }
        QuickOptionsAdapter(shownOptions, options.chatStatement, quickReplyUI, handler, false)
            .optionActionListener.onSelected(shownOptions[0], 0)
        waitFor("the reply sent") { conversation.userTexts == listOf("Yes") }
        // Once the reply is sent, the options element is removed.
        waitFor("the options withdrawn") { elements.none { it is QuickReplyChatElement } }
    }

    @Test
    fun anAttachedFileGoesWithTheNextMessageARefusedOneDoesNotAndEndingDetachesAPendingOne() {
        startChat(config(uploadTypes = listOf("text/plain")))
        attach("notes.txt", "notes")
        // A text/plain file uploads and is sent with the next message, here one with empty text.
        waitFor("the upload") { input.filePreviewCardData?.value?.status == UploadStatus.SUCCESS }
        input.onSend!!("")
        waitFor("the file sent") { conversation.messages.lastOrNull()?.attachments?.size == 1 }

        attach("tool.exe", "binary")
        // A .exe is refused and the host gets an ErrorEvent. The empty send after it has no
        // attachment and never reaches the server.
        waitFor("the refusal") { hostEvents.any { it is ErrorEvent } }
        input.onSend!!("")
        input.onSend!!("just text")
        waitFor("the text sent") { conversation.userTexts.last() == "just text" }
        // The first empty text is the message that carried notes.txt.
        assertEquals(listOf("", "just text"), conversation.userTexts)

        attach("later.txt", "later")
        waitFor("the second upload") { input.filePreviewCardData?.value?.status == UploadStatus.SUCCESS }
        val pendingId = input.filePreviewCardData!!.value!!.id!!
        // Ending the session while an upload is pending detaches it, so the server no longer holds
        // the file.
        handler.stateChanged("Started", "Ended", EndedReason.SessionLimitReached)
        until("the pending file detached") { server.file(deploymentId, pendingId) == null }
    }

    @Test
    fun errorsTellTheScreenOrTheHost() {
        startChat()
        // An upload error reaches the screen as an upload_failed notification, while a
        // conversation error is passed to the host as an ErrorEvent.
        handler.onError(NRError("attachment_uploading_error", "upload failed"))
        handler.onError(NRError("conversation_error", "broken"))
        waitFor("the errors passed on") { hostEvents.any { (it as? ErrorEvent)?.error?.errorCode == "conversation_error" } }
        waitFor("the screen told") { "notify:upload_failed" in tags("notify") }
    }
}
