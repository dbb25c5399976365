/*
 * Drives the messenger chat engine end to end against the server the ChatHarness base provides.
 * Each test deploys a configuration, prepares or starts an engine for an account, and acts on it.
 * It then awaits, in the expected order, the named events the engine reports to the recorder, and
 * checks what the server's conversation holds. Server state that changes on its own schedule is
 * polled with until. prepare must come before create, and a started chat must exist before
 * messages, attachments or session endings.
 */
package com.daldario.cloud.integration.messenger

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.integration.core.CarouselStatement
import com.daldario.cloud.integration.core.EndedReason
import com.daldario.cloud.integration.core.IncomingStatement
import com.daldario.cloud.integration.core.QuickReplyIncomingStatement
import com.daldario.cloud.integration.core.QuickReplyOutgoingStatement
import com.daldario.cloud.integration.core.history.ChatDataRequest
import com.daldario.cloud.integration.messenger.attachment.DefaultAttachmentFetcher
import com.daldario.cloud.integration.messenger.attachment.DownloadStatus
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.messenger.transport.core.ButtonResponse
import com.daldario.cloud.messenger.transport.core.Message
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessengerChatTest : ChatHarness() {

    @Test
    fun prepareLoadsConfigurationAndTranslations() {
        // With clear = true the ClearConversation feature must show as enabled. The en-us
        // translations override only the startNew key.
        server.deploy(deploymentId, config(clear = true))
        server.addTranslations("en-us", """{"language": "en-us", "conversations": {"startNew": "Begin again"}}""")
        val engine = engine()
        engine.prepare(account())
        // The configuration event's payload is the parsed settings. The cast fails the test if
        // anything else arrives.
        val settings = recorder.await("configuration") as MessengerSettings
        assertEquals(true, settings.isEnabled("ClearConversation"))
        assertEquals("Begin again", settings.translate("startNew"))
        // prepare alone leaves the engine in Prepared. A session only starts when create or
        // startChat follows.
        assertEquals("Prepared", engine.chatState.toString())
    }

    @Test
    fun prepareFallsBackToTheBundledTranslationsAndFailsOnAnUnknownDeployment() {
        server.deploy(deploymentId)
        engine().prepare(account())
        // No translations were added for this deployment, so startNew resolves to the bundled
        // text.
        assertEquals("Start new", (recorder.await("configuration") as MessengerSettings).translate("startNew"))

        // A deployment id the server never deployed makes prepare report a configuration_error
        // first, then the Unavailable state.
        engine().prepare(MessengerAccount("unknown", server.domain))
        recorder.await("error:configuration_error")
        recorder.await("Unavailable")
    }

    @Test
    fun createConnectsAndStartsANewSession() {
        startChat()
        assertTrue((startedData as StateEventData.Started).isNewSession())
        assertTrue(conversation.connected)
    }

    @Test
    fun sentMessageReachesTheServiceAndTakesItsId() {
        val engine = startChat()
        engine.postMessage("Hello")
        // Each posted message passes through status -1 before status 1. Awaiting them in order
        // checks that sequence.
        recorder.await("status:-1")
        val sent = recorder.await("status:1") as ChatStatement
        assertEquals(listOf("Hello"), conversation.userTexts)
        // The local statement ends up with the id the server gave the stored message.
        assertEquals(conversation.messages.last().id, sent.sId)
    }

    @Test
    fun refusedMessageFailsAndTheQueueGoesOn() {
        val engine = startChat()
        // A 5000-character text is refused with status -3 and a statement_error, and never appears
        // among the server's user texts.
        engine.postMessage("x".repeat(5000))
        recorder.await("status:-3")
        recorder.await("error:statement_error")
        // The queue does not stall on the refused statement; the next message is delivered
        // normally.
        engine.postMessage("Shorter")
        recorder.await("status:1")
        assertEquals(listOf("Shorter"), conversation.userTexts)
    }

    @Test
    fun oversizedCustomAttributesAreDroppedAndTheMessageRetried() {
        // A 3000-character attribute triggers custom_attributes_error. The message is still
        // delivered, and the server ends up with no custom attributes at all.
        val account = account().apply { customAttributes = mapOf("note" to "x".repeat(3000)) }
        val engine = startChat(account = account)
        engine.postMessage("Hi")
        recorder.await("error:custom_attributes_error")
        recorder.await("status:1")
        assertEquals(listOf("Hi"), conversation.userTexts)
        assertTrue(conversation.customAttributes.isEmpty())
    }

    @Test
    fun customAttributesRideOnTheNextMessage() {
        val engine = startChat(account = account().apply { customAttributes = mapOf("plan" to "gold") })
        engine.postMessage("One")
        recorder.await("status:1")
        // Attributes are merged, not replaced: the account's plan and the later tier both reach
        // the server with the message posted after the update.
        engine.updateCustomAttributes(mapOf("tier" to "2"))
        engine.postMessage("Two")
        recorder.await("status:1")
        assertEquals(mapOf("plan" to "gold", "tier" to "2"), conversation.customAttributes.toMap())
    }

    @Test
    fun agentMessageQuickReplyAndCardArriveAndRepliesAreSent() {
        val engine = startChat()
        // Each agent event arrives as its own statement type, checked by the casts: plain text,
        // then quick replies, then a card carousel.
        server.agentSays(deploymentId, "Hello there")
        assertEquals("Hello there", (recorder.await("arrived") as IncomingStatement).text)

        server.agentQuickReplies(deploymentId, "Pick one", listOf(ButtonResponse("Yes", "yes", "QuickReply")))
        val quickReply = recorder.await("arrived") as QuickReplyIncomingStatement
        // Answering with the offered quick reply sends its text, Yes, as a user message.
        engine.postMessage(QuickReplyOutgoingStatement(quickReply.quickReplies.single()))
        recorder.await("status:1")

        server.agentCards(deploymentId, "Offers", listOf(Message.Card("Card", "A card", null, listOf(ButtonResponse("Buy", "buy-1", "Button")))))
        val carousel = recorder.await("arrived") as CarouselStatement
        // A card action goes out as a user message whose text is the button text and whose single
        // quick reply carries the payload buy-1.
        engine.sendCardReply(carousel.cards.single().actions.single())
        until("the card reply") { conversation.userTexts == listOf("Yes", "Buy") }
        assertEquals("buy-1", conversation.messages.last().quickReplies!!.single().payload)
    }

    @Test
    fun typingIsShownAndSent() {
        val engine = startChat(config(typing = true))
        // The agent's typing event, with the value 100, is shown and then hidden by the engine.
        server.agentTyping(deploymentId, 100)
        recorder.await("typing:show")
        recorder.await("typing:hide")
        engine.sendUserTypingEvent()
        // One sendUserTypingEvent call yields exactly one typing event on the server.
        until("the user's typing") { conversation.userTypingCount == 1 }
    }

    @Test
    fun attachedFileUploadsAndGoesWithTheNextMessageAndDetachRemovesIt() {
        val engine = startChat(config(uploadTypes = listOf("text/plain")))
        val progress = CopyOnWriteArrayList<Float>()
        // attachFile returns true when the file is taken. The callback receives upload progress,
        // whose last value is 1 once the upload ends.
        assertTrue(engine.attachFile(ByteArray(40_000), "notes.txt") { progress += it })
        // The added event carries the attachment id, later matched against the sent message and
        // the server's files.
        val id = recorder.await("attachment:added") as String
        recorder.await("attachment:uploaded")
        assertEquals(1f, progress.last())
        // The uploaded file is not sent alone; it rides on the next posted message.
        engine.postMessage("See the notes")
        recorder.await("status:1")
        assertEquals(id, conversation.messages.last().attachments!!.single().id)

        engine.attachFile(ByteArray(10), "other.txt")
        val otherId = recorder.await("attachment:added") as String
        recorder.await("attachment:uploaded")
        // detachFile returns true, and the server then drops the file, which until polls for.
        assertTrue(engine.detachFile(otherId))
        until("the detach") { server.file(deploymentId, otherId) == null }
    }

    @Test
    fun fetcherDownloadsAnAttachmentAfterRefreshingItsStaleUrl() {
        val engine = startChat(config(uploadTypes = listOf("text/plain")))
        // The fetcher refreshes URLs through the engine. The recorder hands each refreshed URL
        // back to fetcher.fileUpdated, closing the loop.
        val fetcher = DefaultAttachmentFetcher(refreshAttachment = engine::refreshAttachmentUrl)
        recorder.onRefreshed = fetcher::fileUpdated
        val body = "file body".toByteArray()
        engine.attachFile(body, "body.txt")
        val id = recorder.await("attachment:added") as String
        // The uploaded event carries the file URL. The refresh right after makes that URL stale
        // before the fetch starts.
        val staleUrl = recorder.await("attachment:uploaded") as String
        engine.refreshAttachmentUrl(id)
        recorder.await("attachment:refreshed")

        val statuses = LinkedBlockingQueue<DownloadStatus>()
        val file = DownloadableFile(id, "body.txt", DownloadStatus.NONE, staleUrl, body.size.toLong())
        fetcher.fetch(file, { statuses += it.status }, null)
        // Each poll waits up to 10 seconds, and a timeout yields null, which ends the sequence
        // instead of hanging. Statuses are gathered up to, not including, DOWNLOADED.
        val seen = generateSequence { statuses.poll(10, TimeUnit.SECONDS) }.takeWhile { it != DownloadStatus.DOWNLOADED }.toList()
        assertTrue(seen.toString(), DownloadStatus.REFRESHED in seen)
        // The downloaded bytes are stored in the DownloadableFile passed to fetch.
        assertArrayEquals(body, file.data)
    }

    @Test
    fun historyOfAnEarlierSessionComesInPages() {
        startChat().apply {
            // Thirty agent messages, m0 to m29, form the earlier session's history.
            repeat(30) { server.agentSays(deploymentId, "m$it") }
            // destruct disconnects the first engine. The wait below makes sure the server sees
            // this before a second engine joins.
            destruct()
        }
        until("the first engine's disconnect") { !conversation.connected }
        val responses = LinkedBlockingQueue<ChatDataRequest>()
        // The listener is set before create, which delivers the first history page.
        val engine = engine().apply { onChatDataResponse = { responses += it } }
        engine.prepare(account())
        recorder.await("configuration")
        engine.create()
        val first = responses.poll(10, TimeUnit.SECONDS)!!.response!!
        // The first page holds the newest 25 of the 30 messages, m5 to m29, and reports more.
        assertEquals(listOf("m5", "m29"), listOf(first.statements.first().text, first.statements.last().text))
        assertTrue(first.hasMore)
        // Joining the existing conversation is not a new session.
        assertFalse((recorder.await("Started") as StateEventData.Started).isNewSession())

        // The first request stays busy until its post-request work is done.
        until("the older page's request") { engine.produceChatData(ChatDataRequest(ChatDataRequest.RequestReason.UserRequest)) }
        // The second page holds the remaining 5, m0 to m4 in order, and reports no more.
        val second = responses.poll(10, TimeUnit.SECONDS)!!.response!!
        assertEquals((0..4).map { "m$it" }, second.statements.map { it.text })
        assertFalse(second.hasMore)
    }

    @Test
    fun clearConversationClosesTheChatAndDropsTheConversation() {
        val engine = startChat(config(clear = true))
        // With clear enabled, clearing closes the chat with ConversationCleared, and the server
        // then drops the conversation.
        engine.clearConversation()
        assertEquals(EndedReason.ConversationCleared, recorder.await("Closed"))
        until("the conversation to go") { server.conversation(deploymentId) == null }
    }

    @Test
    fun logoutClosesTheAuthenticatedSession() {
        // Authentication info plus an auth-enabled deployment gives an authenticated session.
        // Logging out closes it with Logout and removes the conversation.
        val account = account().apply { authenticationInfo = AuthenticationInfo("code-1", "app://signed-in") }
        val engine = startChat(config(auth = true), account)
        engine.logoutFromAuthenticatedSession()
        assertEquals(EndedReason.Logout, recorder.await("Closed"))
        until("the conversation to go") { server.conversation(deploymentId) == null }
    }

    @Test
    fun endClosesTheSessionAsTheVisitor() {
        // With forceClose false, the engine reports Ending before Ended, both with the Visitor
        // reason, and the connection closes.
        startChat().end(forceClose = false)
        assertEquals(EndedReason.Visitor, recorder.await("Ending"))
        assertEquals(EndedReason.Visitor, recorder.await("Ended"))
        assertFalse(conversation.connected)
    }

    @Test
    fun disconnectedChatReconnects() {
        val engine = startChat()
        // A requested disconnect ends the chat, and connecting from the background starts it
        // again.
        engine.disconnect()
        recorder.await("Ended")
        engine.connectToClientFromBackground()
        recorder.await("Started")

        // Closing the stream on the server side makes the engine report Disconnected. reconnect
        // then goes through Reconnecting to Started.
        conversation.stream!!.close()
        recorder.await("Disconnected")
        engine.reconnect()
        recorder.await("Reconnecting")
        recorder.await("Started")
        engine.postMessage("Back again")
        recorder.await("status:1")
        // Only the message posted after reconnecting is on the server.
        assertEquals(listOf("Back again"), conversation.userTexts)
    }

    @Test
    fun destructDisconnectsAndStopsReporting() {
        val engine = startChat()
        engine.destruct()
        until("the disconnect") { !conversation.connected }
        // destruct also clears chatListener, so nothing is reported afterwards.
        assertEquals(null, engine.chatListener)
    }
}
