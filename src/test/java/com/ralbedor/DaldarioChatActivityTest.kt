package com.ralbedor

import android.Manifest
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.content.Intent
import android.text.Spanned
import android.view.View
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.material3.ComposedButtons
import com.daldario.cloud.messenger.transport.core.ButtonResponse
import com.daldario.cloud.messenger.transport.core.Message
import com.daldario.cloud.messenger.transport.shyrka.receive.DeploymentConfig
import com.daldario.cloud.ui.views.ChatBottomButtonView
import com.daldario.cloud.ui.views.NoAvailableChatView
import com.daldario.cloud.ui.views.TypingView
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The chat jobs, each from the chat screen's start, as a user drives them. */
@RunWith(RobolectricTestRunner::class)
class DaldarioChatActivityTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server and driver.
     */
    private val chat = ChatScreen()

    @After
    fun stop() = chat.stop()

    @Test
    fun startShowsTheDeploymentsTranslations() {
        // The translations have to be on the server before open, because the screen reads them as
        // it starts.
        chat.server.addTranslations("en-us", """{"language": "en-us", "conversations": {"startConversationMessage": "Welcome to Ride"}}""")
        chat.open()
        chat.until("the start message") { chat.shows("Welcome to Ride") }
    }

    @Test
    fun aSentMessageReachesTheServer() {
        chat.open()
        chat.type("Hello there")
        // Comparing the whole list also proves that the message was sent exactly once.
        chat.until("the message at the server") { chat.server.conversation(chat.deploymentId)!!.userTexts == listOf("Hello there") }
        assertTrue(chat.shows("Hello there"))
        // The input is emptied once the message has been sent.
        assertEquals("", chat.input()!!.text.toString())
    }

    @Test
    fun anAgentsMessageShowsWithMarkdownAndLinksFormatted() {
        chat.open(chat.config(markdown = true))
        chat.server.agentSays(chat.deploymentId, "Read *this* at https://example.com/help")
        // The address is still shown as text after formatting, so waiting for it finds the agent's
        // message.
        chat.until("the agent's message") { chat.shows("https://example.com/help") }
        val text = chat.views().filterIsInstance<TextView>().first { "https://example.com/help" in it.text }.text as Spanned
        // Markdown is on for this deployment, so the asterisks are gone and the bold and link
        // spans are on the text.
        assertFalse("*this*" in text.toString())
        assertTrue(text.getSpans(0, text.length, StyleSpan::class.java).isNotEmpty())
        assertTrue(text.getSpans(0, text.length, ClickableSpan::class.java).isNotEmpty())
    }

    @Test
    fun theAgentTypingShowsTheTypingIndicator() {
        chat.open(chat.config(typing = true))
        chat.server.agentTyping(chat.deploymentId, 5000)
        chat.until("the typing indicator") { chat.views().any { it is TypingView } }
    }

    @Test
    fun aTappedQuickReplyIsSentAndTheRepliesGo() {
        chat.open()
        chat.server.agentQuickReplies(chat.deploymentId, "Ready?", listOf(ButtonResponse("Yes", "yes", "QuickReply"), ButtonResponse("No", "no", "QuickReply")))
        // Waiting for "No" shows the reply buttons have arrived; "Yes" is not a safe signal, since
        // it may also match other text.
        chat.until("the quick replies") { chat.shows("No") }
        chat.tap("Yes")
        chat.until("the reply at the server") { chat.server.conversation(chat.deploymentId)!!.userTexts == listOf("Yes") }
        // The replies are gone once one is used, so "No" is no longer shown.
        chat.until("the replies gone") { !chat.shows("No") }
    }

    @Test
    fun endingTheChatEndsItAndTakesTheInputAway() {
        chat.open()
        // The end-chat control is found by its string resource, so the test follows the app's text
        // for it.
        chat.tap(chat.app.getString(com.daldario.cloud.ui.R.string.end_chat))
        chat.until("the chat ended") { chat.server.conversation(chat.deploymentId)!!.connected.not() && chat.input() == null }
    }

    @Test
    fun anUnavailableDeploymentShowsTheNoChatView() {
        // An inactive deployment never starts a chat, so started = false skips the start wait,
        // which could never succeed.
        chat.open(DeploymentConfig(chat.deploymentId, status = DeploymentConfig.Status.Inactive), started = false)
        chat.until("the no-chat view") { chat.views().any { it is NoAvailableChatView } }
        assertNull(chat.input())
    }

    @Test
    fun aFileAttachedThroughThePickerIsUploadedAndSentWithTheMessage() {
        chat.open(chat.config(uploadTypes = listOf("text/plain")))
        chat.attach(chat.file("notes.txt", "some notes"))
        // An upload card shows the file name, a dot and the status, so "success" here means the
        // upload has finished.
        chat.until("the file uploaded") { chat.shows("notes.txt · success") }
        chat.type("Here it is")
        chat.until("the message with the file at the server") {
            chat.server.conversation(chat.deploymentId)!!.messages.any { it.text == "Here it is" && it.attachments?.single()?.fileName == "notes.txt" }
        }
        // After sending, the upload card is gone from the input, whatever status it showed.
        assertFalse(chat.shows("notes.txt · "))
    }

    @Test
    fun aRemovedFileIsNotSent() {
        chat.open(chat.config(uploadTypes = listOf("text/plain")))
        chat.attach(chat.file("notes.txt", "some notes"))
        chat.until("the file uploaded") { chat.shows("notes.txt · success") }
        // Removing the file takes it out of the input before anything is typed.
        chat.tap(chat.app.getString(com.daldario.cloud.ui.R.string.remove_file))
        chat.until("the card gone") { !chat.shows("notes.txt · ") }
        chat.type("No file")
        chat.until("the message at the server") { chat.server.conversation(chat.deploymentId)!!.userTexts == listOf("No file") }
        // The last message on the server is the one just sent, and it carries no attachments.
        assertNull(chat.server.conversation(chat.deploymentId)!!.messages.last().attachments)
    }

    @Test
    fun aRefusedOrInterruptedCameraPermissionRequestShowsTheCameraPermissionDialog() {
        // Declaring a camera makes the attach menu offer taking a photo.
        shadowOf(chat.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        chat.open(chat.config(uploadTypes = listOf("image/jpeg")))
        // An interrupted request is answered with no permissions and no results at all.
        for (refused in listOf(true, false)) {
            chat.tapAttach()
            chat.tap(chat.app.getString(com.daldario.cloud.ui.R.string.attach_photo))
            // Reads the permission request the activity made for the photo option.
            val request = shadowOf(chat.top).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            if (refused) chat.top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            else chat.top.onRequestPermissionsResult(request.requestCode, emptyArray(), IntArray(0))
            chat.driver.settle()
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
            // In both cases the camera must not be started.
            assertTrue(chat.driver.outside.none { it.action == MediaStore.ACTION_IMAGE_CAPTURE })
        }
    }

    @Test
    fun daysOfTheHistoryAreStamped() {
        chat.open()
        // The past message goes into the server's history, and reopening makes the screen load
        // that history again.
        chat.pastMessage("Two days ago", 2)
        chat.reopen()
        chat.server.agentSays(chat.deploymentId, "Today's news")
        chat.until("the messages of both days") { chat.shows("Two days ago") && chat.shows("Today's news") }
        val stamps = chat.views().filter { it.id == com.daldario.cloud.ui.R.id.date_separator }.map { (it as TextView).text.toString() }
        // Two days ago and today each get their own stamp, so two distinct stamp texts are
        // expected.
        assertEquals(2, stamps.distinct().size)
    }

    @Test
    fun olderHistoryComesOnScrollingToTheTop() {
        chat.open()
        (40 downTo 1).forEach { chat.pastMessage("Old message $it", 1) }
        chat.reopen()
        chat.until("the latest page") { "Old message 40" in chat.texts() }
        // Only the latest page is loaded at first, and it does not reach as far back as message
        // 15.
        assertFalse("Old message 15" in chat.texts())
        val list = chat.views().first { it is RecyclerView }
        // The list has to reach its end before the scroll back to the top can show a change.
        chat.until("the list scrolled to its end") { list.scrollY > 0 }
        // Scrolling to the top is what asks for the older page of history.
        list.scrollTo(0, 0)
        chat.until("the older page") { "Old message 15" in chat.texts() }
    }

    @Test
    fun clearingTheConversationEmptiesTheChat() {
        chat.open(chat.config(clear = true))
        chat.type("Forget this")
        chat.until("the message shown") { chat.shows("Forget this") }
        chat.tap(chat.app.getString(com.daldario.cloud.ui.R.string.clear_chat))
        // Clearing removes the messages and leaves the no-chat view in place of the conversation.
        chat.until("the chat cleared") { !chat.shows("Forget this") && chat.views().any { it is NoAvailableChatView } }
    }

    @Test
    fun aCarouselCardsButtonSendsItsReply() {
        chat.open()
        chat.server.agentCards(chat.deploymentId, "Offers", listOf(Message.Card("Ride pass", "Unlimited rides", null, listOf(ButtonResponse("Buy", "buy-1", "Button")))))
        // Card buttons are composed, so they are looked for in ComposedButtons rather than among
        // the views.
        chat.until("the card's button") { "Buy" in ComposedButtons.texts }
        chat.tap("Buy")
        chat.until("the reply at the server") { chat.server.conversation(chat.deploymentId)!!.userTexts == listOf("Buy") }
    }

    @Test
    fun aReceivedAttachmentOpensInAnotherApp() {
        chat.open(chat.config(uploadTypes = listOf("video/mp4")))
        chat.attach(chat.file("clip.mp4", "not really a video"))
        chat.until("the file uploaded") { chat.shows("clip.mp4 · success") }
        chat.type("My clip")
        chat.until("the message at the server") { chat.server.conversation(chat.deploymentId)!!.messages.any { it.attachments != null } }
        // The attachment the server stored for the user's upload is reused, so the agent sends
        // back a file that really exists on the server.
        val file = chat.server.conversation(chat.deploymentId)!!.messages.first { it.attachments != null }.attachments!!.single()
        // The frame is built as JSON and posted on the agent's side, since the server has no
        // helper for attachments.
        chat.agent(Gson().toJson(mapOf("message" to mapOf("type" to "Text", "text" to "Your clip back", "attachments" to listOf(file)))))
        chat.until("the agent's attachment") { chat.shows("Your clip back") }
        chat.until("the attachment opened") {
            // Clicks the newest view whose direct child is the content view, that is, the latest
            // message row, and keeps clicking until the open intent appears.
            chat.views().last { it.findViewById<View>(com.daldario.cloud.ui.R.id.content_view)?.parent == it }.performClick()
            // Opening in another app means an ACTION_VIEW intent whose data is the file's URL.
            chat.driver.outside.any { it.action == Intent.ACTION_VIEW && it.data.toString() == file.url }
        }
    }

    @Test
    fun aChatTheAgentEndedShowsItsEndAndOffersANewOne() {
        chat.open()
        chat.server.agentDisconnects(chat.deploymentId)
        // When the agent ends the chat, the input is taken away and the bottom button is shown
        // instead.
        chat.until("the ended chat's button") { chat.views().any { it is ChatBottomButtonView } && chat.input() == null }
    }

    @Test
    fun aNewChatStartedAfterTheAgentEndedOneTakesMessages() {
        chat.open()
        chat.server.agentDisconnects(chat.deploymentId)
        chat.until("the ended chat's button") { chat.views().any { it is ChatBottomButtonView } }
        // The bottom button starts a new chat on the same deployment.
        chat.views().first { it is ChatBottomButtonView }.performClick()
        chat.until("the new chat started") { chat.server.conversation(chat.deploymentId)?.connected == true && chat.input() != null }
        chat.type("A new question")
        chat.until("the message at the server") { chat.server.conversation(chat.deploymentId)!!.userTexts == listOf("A new question") }
    }

    @Test
    fun theChatBarShowsAboveTheMessages() {
        chat.open()
        val description = chat.app.getString(com.daldario.cloud.ui.R.string.end_chat_cd)
        chat.until("the chat bar") { chat.views().any { it.contentDescription == description } }
        // Index 1 of the on-screen location is the view's top edge, in screen pixels.
        val top = { view: View -> IntArray(2).also(view::getLocationOnScreen)[1] }
        assertTrue(top(chat.views().first { it.contentDescription == description }) < top(chat.views().first { it is RecyclerView }))
    }
}
