/*
 * Checks messenger rules on their own and through a live engine: MessagesQueue order and resend,
 * ChatState transitions and their data, recovery from a failing first history page, upload
 * validation errors, refresh of expired video preview URLs, parsing of feedback options, and the
 * replacement of a video iframe in linked articles. Engine tests build on ChatHarness, so they
 * wait on Recorder events instead of fixed delays.
 */
package com.daldario.cloud.integration.messenger

import android.graphics.Bitmap
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.integration.bot.FeedbackConfiguration
import com.daldario.cloud.integration.bot.utils.LinkedArticleHandler
import com.daldario.cloud.integration.core.ChatState
import com.daldario.cloud.integration.core.EndedReason
import com.daldario.cloud.integration.core.OutgoingStatement
import com.daldario.cloud.integration.core.StateData
import com.daldario.cloud.integration.core.history.ChatDataRequest
import com.daldario.cloud.integration.messenger.attachment.DefaultAttachmentFetcher
import com.daldario.cloud.integration.messenger.attachment.DownloadStatus
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MessengerChatRulesTest : ChatHarness() {

    @Test
    fun queueHandsOnOneMessageAtATimeInOrderAndDropsFailedOnes() {
        val ready = CopyOnWriteArrayList<String>()
        val failed = CopyOnWriteArrayList<String>()
        val queue = MessagesQueue(messagesExpirationTime = 50).apply {
            onMessageReady = { ready += it.message.text; it.status = -1 }
            onMessageFailure = { failed += it.message.text }
        }
        val (a, b, c) = listOf("a", "b", "c").map { OutgoingMessage(OutgoingStatement(it)) }
        queue.addMessage(a)
        queue.addMessage(b)
        // Only the head is handed on; b waits until a leaves the queue.
        assertEquals(listOf("a"), ready)
        // An id that is not the head's returns null and leaves the queue as it was.
        assertNull(queue.poll(-1, "another id"))
        // Polling the head's id removes it and hands on b.
        assertEquals(a, queue.poll(-1, a.id))
        assertEquals(listOf("a", "b"), ready)

        // An unanswered head is offered again once its countdown ends.
        queue.countDown(-1)
        // The resend comes from the queue's own timing, so the test polls for it.
        until("the resend") { ready == listOf("a", "b", "b") }

        // Failing b reports it once through onMessageFailure and drops it.
        b.failMessage(OutgoingMessage.sendFailure)
        assertEquals(listOf("b"), failed)
        queue.addMessage(c)
        // With b gone, c is handed on as soon as it is added, and the queue holds only c.
        assertEquals(listOf("a", "b", "b", "c"), ready)
        assertEquals(1, queue.size)
    }

    @Test
    fun stateMachinePassesItsDataToListenersAcrossReplacements() {
        val seen = mutableListOf<Triple<String, String, Any?>>()
        // Moves Idle to Preparing and leaves every other state unchanged.
        val state = ChatState(
            incNextState = { if (it == "Idle") "Preparing" else it },
            onStateChanged = { previous, current, data -> seen += Triple(previous, current, data) }
        )
        state.inc()
        state.set(StateData("Ended", EndedReason.Visitor))
        // A plain state name keeps the previous data, so the listener sees EndedReason.Visitor
        // again on Ended to Idle.
        state.set("Idle")
        assertEquals(
            listOf(Triple("Idle", "Preparing", null), Triple("Preparing", "Ended", EndedReason.Visitor), Triple("Ended", "Idle", EndedReason.Visitor)),
            seen
        )
        assertTrue(state.contains("Idle"))
    }

    @Test
    fun failedFirstHistoryPageIsReportedAsErrorAndTheChatStillStarts() {
        val engine = startChat()
        // Ends the started chat, so the reconnect below goes through history loading again with
        // the failing loader.
        engine.disconnect()
        recorder.await("Ended")
        val responses = LinkedBlockingQueue<ChatDataRequest>()
        engine.onChatDataResponse = { responses += it }
        engine.historyLoad = { throw IOException("history is unavailable") }
        engine.connectToClientFromBackground()

        // Fails with a NullPointerException if no response arrives within ten seconds.
        val request = responses.poll(10, TimeUnit.SECONDS)!!
        assertEquals(ChatDataRequest.RequestStatus.Error, request.requestStatus)
        assertNull(request.response)
        recorder.await("Started")
        engine.postMessage("Still here")
        // Waits for the status-1 event of the posted message, showing the chat still works after
        // the history error.
        recorder.await("status:1")
    }

    @Test
    fun refusedUploadsReportTheirErrorCodes() {
        // Only text/plain files up to 1 KB are allowed.
        val engine = startChat(config(uploadTypes = listOf("text/plain"), maxFileSizeKB = 1))
        // The wrong type is refused at once: attachFile returns false and reports a validation
        // error.
        assertFalse(engine.attachFile(ByteArray(10), "photo.png"))
        recorder.await("error:attachment_validation_error")

        // The type passes, so the file is accepted and added. At 4096 bytes it exceeds the 1 KB
        // limit, so the upload fails afterwards and the server stores nothing under its id.
        assertTrue(engine.attachFile(ByteArray(4096), "large.txt"))
        val id = recorder.await("attachment:added") as String
        val error = recorder.await("error:attachment_uploading_error") as NRError
        assertTrue(error.reason, error.reason!!.contains("larger"))
        assertNull(server.file(deploymentId, id))
    }

    @Test
    fun aVideoPreviewIsRefreshedEachTimeItsUrlExpires() {
        // Reading these URLs throws, which the fetcher treats as an expired URL.
        listOf("video://stale-1", "video://stale-2").forEach {
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(it), IllegalArgumentException("expired"))
        }
        // Only the fresh URL yields a frame, a 4×4 bitmap.
        ShadowMediaMetadataRetriever.addFrame("video://fresh", 0L, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        val refreshes = LinkedBlockingQueue<String>()
        val statuses = LinkedBlockingQueue<DownloadStatus>()
        // Records each attachment id the fetcher asks to refresh.
        val fetcher = DefaultAttachmentFetcher(refreshAttachment = { refreshes += it })
        val file = DownloadableFile("v1", "clip.mp4", DownloadStatus.NONE, "video://stale-1", 10)

        // stale-1 fails, so the fetcher asks for a refresh of v1 instead of finishing.
        fetcher.fetchPreview(file, { statuses += it.status }, null)
        assertEquals("v1", refreshes.poll(10, TimeUnit.SECONDS))
        // Supplies the fresh URL for v1; the pending preview then completes as DOWNLOADED.
        fetcher.fileUpdated("v1", "clip.mp4", "video://fresh")
        until("the preview") { DownloadStatus.DOWNLOADED in statuses }

        // The fresh URL expires too: the next preview asks for a refresh again, not an error.
        file.downloadUrl = "video://stale-2"
        statuses.clear()
        fetcher.fetchPreview(file, { statuses += it.status }, null)
        assertEquals("v1", refreshes.poll(10, TimeUnit.SECONDS))
        // The second expiry must bring another refresh request, not an ERROR status.
        assertTrue(statuses.toString(), statuses.none { it is DownloadStatus.ERROR })
    }

    @Test
    fun theIrrelevantAnswerOptionLeadsToTheOpenTextFeedback() {
        val configuration = Gson().fromJson(
            """{"instantFeedbackInaccurateButtonText": "Inaccurate", "instantFeedbackIrrelevantButtonText": "Irrelevant",
               "instantFeedbackTextualFeedbackRequestText": "Tell us more", "instantFeedbackProvideFeedbackButtonText": "Give feedback"}""",
            FeedbackConfiguration::class.java
        )
        // The first two negative options, in order.
        val (inaccurate, irrelevant) = configuration.negativeOptions
        // Inaccurate carries the reason wrongContent and no follow-up. Irrelevant carries
        // wrongAnswer plus the textual prompt and its button text.
        assertEquals(listOf("Inaccurate", "wrongContent", null, null), listOf(inaccurate.text, inaccurate.reason, inaccurate.actionPrompt, inaccurate.actionOption))
        assertEquals(listOf("Irrelevant", "wrongAnswer", "Tell us more", "Give feedback"), listOf(irrelevant.text, irrelevant.reason, irrelevant.actionPrompt, irrelevant.actionOption))
    }

    @Test
    fun aVideoIframeAfterAnotherIframeIsTheOneReplacedByItsThumbnail() {
        val content = """<div><iframe src="https://maps.example.com/m"></iframe><iframe src="https://www.youtube.com/embed/abc"></iframe></div>"""
        // The map iframe stays as it is. The YouTube embed becomes an unquoted-href link around a
        // thumbnail built from the video id abc, followed by an empty paragraph.
        assertEquals(
            """<div><iframe src="https://maps.example.com/m"></iframe><a href=https://www.youtube.com/embed/abc><img src="http://img.youtube.com/vi/abc/0.jpg"/></a><p></p></div>""",
            LinkedArticleHandler.updateLinkedArticles(content)
        )
    }
}
