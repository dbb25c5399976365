/*
 * Checks separate chat UI parts under Robolectric: the chat adapter's truncation and loading row,
 * rebuilding stored elements, and the input view's listeners and observers. It also covers the
 * camera file provider, live data posting from another thread, the attachment preview and loading
 * quick option icons. Views are built and bound directly with the application context, and their
 * texts and content descriptions are read back by walking the view tree. Work that other threads
 * post to the main looper is run by idling the shadow looper, either until a condition holds or
 * for a fixed span. The icon test serves its images from a loopback HTTP server.
 */
package com.daldario.cloud.ui

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.core.utils.data.DataManager
import com.daldario.cloud.integration.bot.models.QuickOption
import com.daldario.cloud.integration.bot.models.InputMethod
import com.daldario.cloud.integration.core.IncomingStatement
import com.daldario.cloud.integration.messenger.MessengerSettings
import com.daldario.cloud.integration.messenger.attachment.AttachmentFetcherError
import com.daldario.cloud.integration.messenger.attachment.DownloadStatus
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.integration.messenger.attachment.UploadableFile
import com.daldario.cloud.ui.adapter.OptionItemViewHolder
import com.daldario.cloud.ui.adapter.ChatViewAdapter
import com.daldario.cloud.ui.databinding.PreviewAttachmentBinding
import com.daldario.cloud.ui.fragments.ChatViewModel
import com.daldario.cloud.ui.services.DefaultCameraFileSaver
import com.daldario.cloud.ui.structure.configuration.ChatUIProvider
import com.daldario.cloud.ui.structure.configuration.ConfigurationRepository
import com.daldario.cloud.ui.structure.elements.ContentChatElement
import com.daldario.cloud.ui.structure.elements.IncomingChatElement
import com.daldario.cloud.ui.structure.elements.LocalChatElement
import com.daldario.cloud.ui.structure.providers.AutocompleteProvider
import com.daldario.cloud.ui.utils.HashMapLiveData
import com.daldario.cloud.ui.views.autocomplete.AutocompleteListener
import com.daldario.cloud.ui.views.autocomplete.ChatAutocompleteView
import com.daldario.cloud.ui.views.autocomplete.ChatInputData
import com.daldario.cloud.ui.views.autocomplete.CustomedAutocompleteTextView
import com.daldario.cloud.ui.views.autocomplete.InputViewListener
import com.daldario.cloud.ui.views.chatelement.PreviewAttachmentView
import androidx.lifecycle.MutableLiveData
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatUIPartsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Incoming elements use AsyncScope, the scope adapter() stores a configuration for.
     */
    private fun incoming(text: String) = IncomingChatElement(chatStatement = IncomingStatement(text, scope = StatementScope.AsyncScope))

    /**
     * Collects the text of every visible TextView below this view, depth first. Hidden ones are
     * skipped, so a hidden read-more label does not count.
     */
    private fun View.texts(): List<CharSequence> = when (this) {
        is TextView -> if (visibility == View.VISIBLE) listOf(text) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Collects the content descriptions of this view and all its descendants, skipping nulls.
     */
    private fun View.descriptions(): List<CharSequence> = listOfNotNull(contentDescription) +
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).descriptions() } else emptyList()

    /**
     * The view model gets an AsyncScope configuration built from default MessengerSettings and a
     * ChatUIProvider.
     */
    private fun adapter() = ChatViewAdapter(ChatViewModel().apply {
        storeScopeConfiguration(StatementScope.AsyncScope, ConfigurationRepository(MessengerSettings(), ChatUIProvider(context)))
    })

    @Test
    fun aLongIncomingMessageIsCutAtTheDefaultThresholdWithReadMoreAndDescribed() {
        // 500 characters, more than the 320 kept before the ellipsis. The second message stays
        // whole.
        val long = "word ".repeat(100)
        val adapter = adapter().apply { amend(listOf(incoming(long), incoming("short"))) }
        val texts = (0..1).map { position ->
            val holder = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            // A description must start with the message text and none may contain null, which a
            // missing value placed in a string template would add.
            assertTrue(holder.itemView.descriptions().toString(), holder.itemView.descriptions().any { it.startsWith("short") || it.startsWith("word") } &&
                holder.itemView.descriptions().none { "null" in it })
            holder.itemView.texts().map { it.toString() }
        }
        // Trace: long.take(320) is exactly 64 copies of "word ". The bound text must be that plus
        // an ellipsis, with the read-more label visible.
        assertTrue(texts[0].toString(), long.take(320) + "…" in texts[0] && context.getString(R.string.readmore) in texts[0])
        assertTrue(texts[1].toString(), "short" in texts[1] && context.getString(R.string.readmore) !in texts[1])
    }

    @Test
    fun theLoadingRowFollowsTheElementsAndCounts() {
        val adapter = adapter().apply { amend(listOf(incoming("a"), incoming("b"))) }
        // The loading row is appended after the two elements, at index 2, and counts in itemCount
        // only while loading is on.
        adapter.updateLoading(true)
        assertEquals(3, adapter.itemCount)
        assertEquals(adapter.loadingElementType, adapter.getItemViewType(2))
        adapter.updateLoading(false)
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun anElementRebuiltFromItsStoredFormKeepsItsText() {
        val stored = LocalChatElement(chatStatement = IncomingStatement("kept", scope = StatementScope.AsyncScope), status = 1)
        // A ContentChatElement built from the stored LocalChatElement must carry over its text,
        // type, timestamp and status.
        val rebuilt = ContentChatElement(stored)
        assertEquals(listOf("kept", stored.type, stored.timestamp, 1), listOf(rebuilt.text, rebuilt.type, rebuilt.timestamp, rebuilt.status))
    }

    @Test
    fun settingTheInputListenerLeavesTheProviderErrorListenerAlone() {
        val view = ChatAutocompleteView(context)
        val field = view.findViewById<CustomedAutocompleteTextView>(R.id.input_view)!!
        view.listener = object : AutocompleteListener { override fun onError(error: NRError) {} }
        // Setting and then clearing the autocomplete provider leaves the field without an error
        // listener, and assigning inputListener afterwards must not put one back.
        view.setAutocomplete(AutocompleteProvider())
        view.setAutocomplete(null)
        view.inputListener = object : InputViewListener {
            override fun uploadTriggered() {}
            override fun uploadCanceled() {}
            override fun sendTriggered(text: String) {}
            override fun inputStarted(method: InputMethod) {}
            override fun inputEnded() {}
            override fun inputSourceChanged(method: InputMethod) {}
        }
        assertNull(field.errorListener)
    }

    @Test
    fun aCameraCaptureGetsAUriTheDeclaredFileProviderServes() {
        val saver = DefaultCameraFileSaver(context)
        // With CAMERA_IMAGE_CONFIG the saver creates the captured file and returns a content Uri
        // under the app's file provider authority.
        val uri = saver.createCapturedFile(DefaultCameraFileSaver.CAMERA_IMAGE_CONFIG)!!
        assertEquals("content" to "com.velrelia.ride.daldario.CustomFileProvider", uri.scheme to uri.authority)
        // Querying the display name through the content resolver shows the provider maps the Uri
        // back to the saver's file.
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(saver.capturedFile!!.name, it.getString(0))
        }
    }

    /**
     * Encodes a blank size-by-size bitmap as PNG, so the sizes 20, 40 and 64 let images be told
     * apart by decoded width.
     */
    private fun png(size: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** Runs the main looper until [condition] holds, as work of other threads comes back to it. */
    private fun idleUntil(what: String, condition: () -> Boolean) {
        // Gives up after 10 seconds with an AssertionError naming what was awaited.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            // Runs everything queued on the main looper, then sleeps so background threads can
            // post more work.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun aHashMapLiveDataKeepsEveryPutMadeBeforeItsValueArrivesAndDeliversItOnce() {
        val live = HashMapLiveData<String, Int>()
        // join makes both puts finish, and post their tasks, before the looper runs any of them.
        thread { live.put("a", 1); live.put("b", 2) }.join()
        // Each put posted one task to the main looper; delivering a value posts nothing more.
        repeat(2) { shadowOf(Looper.getMainLooper()).runOneTask() }
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle)
        // The delivered value holds every put, not only the last one.
        assertEquals(mapOf("a" to 1, "b" to 2), live.value)
    }

    @Test
    fun theChatInputObservesOnlyTheFilePreviewOfItsLastUpdateUntilCleared() {
        val view = ChatAutocompleteView(context)
        // Two separate sources, so the observers on each can be checked apart.
        val (first, second) = List(2) { MutableLiveData<UploadableFile?>() }
        view.update(ChatInputData().apply { filePreviewCardData = first })
        view.update(ChatInputData().apply { filePreviewCardData = second })
        // The second update moves the observer from the first source to the second.
        assertEquals(false to true, first.hasObservers() to second.hasObservers())
        view.clear()
        // clear removes the remaining observer as well.
        assertFalse(second.hasObservers())
    }

    @Test
    fun anAttachmentPreviewShowsTheLastAttachmentItIsGivenNotAnEarlierOneStillDecoding() {
        val binding = PreviewAttachmentBinding.inflate(LayoutInflater.from(context))
        val view = PreviewAttachmentView(binding)
        // The earlier file is downloaded with a PNG preview that must be decoded. The later one
        // failed with an unknown error.
        val earlier = DownloadableFile("a", "a.png", DownloadStatus.DOWNLOADED, "https://files.example/a", 1).apply { preview = png(64) }
        val later = DownloadableFile("b", "b.png", DownloadStatus.ERROR(AttachmentFetcherError.UNKNOWN_ERROR), "https://files.example/b", 1)
        view.updateAttachment(earlier, null, null)
        view.updateAttachment(later, null, null)
        val end = System.currentTimeMillis() + 500
        // Runs the looper for a fixed 500 milliseconds, so any late decoding result for the
        // earlier preview has time to arrive.
        idleUntil("the previews") { System.currentTimeMillis() > end }
        // The retry icon of the failed download shows; a downloaded preview hides it.
        assertEquals(View.VISIBLE, binding.icon.visibility)
    }

    @Test
    fun aRecycledOptionShowsItsOwnIconNotTheOneOfTheOptionBefore() {
        val slowIcon = CountDownLatch(1)
        val (small, large) = png(20) to png(40)
        // Listens on a free loopback port. The cached thread pool lets the fast request be served
        // while the slow one is blocked.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange ->
                val body = if (exchange.requestURI.path == "/slow") small.also { slowIcon.await(10, TimeUnit.SECONDS) } else large
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        val base = "http://127.0.0.1:${server.address.port}"
        val item = FrameLayout(context).apply { addView(TextView(context).apply { id = android.R.id.text1 }) }
        val holder = OptionItemViewHolder(item, android.R.id.text1, 3, null) { null }
        fun option(icon: String) = QuickOption("call us", "", "chat").apply { NRchannel.icon = icon }
        // Width of the bitmap drawn left of the option text, or null while no bitmap icon is set.
        fun iconWidth() = (holder.textView.compoundDrawables[0] as? BitmapDrawable)?.bitmap?.width

        // The same holder is bound to the slow option and then rebound to the fast one, as a
        // recycled row would be.
        holder.bind(option("$base/slow"), 3)
        holder.bind(option("$base/fast"), 3)
        // The fast icon shows first, because the slow response is still held back.
        idleUntil("the second option's icon") { iconWidth() == 40 }
        // The slow icon is released only now. The wait ends once its image is cached under its
        // URL.
        slowIcon.countDown()
        idleUntil("the first option's icon") { DataManager.instance.getImageById("$base/slow") != null }
        val end = System.currentTimeMillis() + 200
        // A further 200 milliseconds on the looper gives the slow load's callback time to run.
        idleUntil("its callback") { System.currentTimeMillis() > end }
        // The holder still shows the 40-pixel icon; the late result for the earlier option is not
        // applied.
        assertEquals(40, iconWidth())
        server.stop(0)
    }
}
