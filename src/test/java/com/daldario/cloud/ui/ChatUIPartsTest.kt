package com.daldario.cloud.ui

import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.integration.bot.models.InputMethod
import com.daldario.cloud.integration.core.IncomingStatement
import com.daldario.cloud.integration.messenger.MessengerSettings
import com.daldario.cloud.ui.adapter.ChatViewAdapter
import com.daldario.cloud.ui.fragments.ChatViewModel
import com.daldario.cloud.ui.services.DefaultCameraFileSaver
import com.daldario.cloud.ui.structure.configuration.ChatUIProvider
import com.daldario.cloud.ui.structure.configuration.ConfigurationRepository
import com.daldario.cloud.ui.structure.elements.ContentChatElement
import com.daldario.cloud.ui.structure.elements.IncomingChatElement
import com.daldario.cloud.ui.structure.elements.LocalChatElement
import com.daldario.cloud.ui.structure.providers.AutocompleteProvider
import com.daldario.cloud.ui.views.autocomplete.AutocompleteListener
import com.daldario.cloud.ui.views.autocomplete.ChatAutocompleteView
import com.daldario.cloud.ui.views.autocomplete.CustomedAutocompleteTextView
import com.daldario.cloud.ui.views.autocomplete.InputViewListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatUIPartsTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun incoming(text: String) = IncomingChatElement(chatStatement = IncomingStatement(text, scope = StatementScope.AsyncScope))

    private fun View.texts(): List<CharSequence> = when (this) {
        is TextView -> if (visibility == View.VISIBLE) listOf(text) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun View.descriptions(): List<CharSequence> = listOfNotNull(contentDescription) +
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).descriptions() } else emptyList()

    private fun adapter() = ChatViewAdapter(ChatViewModel().apply {
        storeScopeConfiguration(StatementScope.AsyncScope, ConfigurationRepository(MessengerSettings(), ChatUIProvider(context)))
    })

    @Test
    fun aLongIncomingMessageIsCutAtTheDefaultThresholdWithReadMoreAndDescribed() {
        val long = "word ".repeat(100)
        val adapter = adapter().apply { amend(listOf(incoming(long), incoming("short"))) }
        val texts = (0..1).map { position ->
            val holder = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            assertTrue(holder.itemView.descriptions().toString(), holder.itemView.descriptions().any { it.startsWith("short") || it.startsWith("word") } &&
                holder.itemView.descriptions().none { "null" in it })
            holder.itemView.texts().map { it.toString() }
        }
        assertTrue(texts[0].toString(), long.take(320) + "…" in texts[0] && context.getString(R.string.readmore) in texts[0])
        assertTrue(texts[1].toString(), "short" in texts[1] && context.getString(R.string.readmore) !in texts[1])
    }

    @Test
    fun theLoadingRowFollowsTheElementsAndCounts() {
        val adapter = adapter().apply { amend(listOf(incoming("a"), incoming("b"))) }
        adapter.updateLoading(true)
        assertEquals(3, adapter.itemCount)
        assertEquals(adapter.loadingElementType, adapter.getItemViewType(2))
        adapter.updateLoading(false)
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun anElementRebuiltFromItsStoredFormKeepsItsText() {
        val stored = LocalChatElement(chatStatement = IncomingStatement("kept", scope = StatementScope.AsyncScope), status = 1)
        val rebuilt = ContentChatElement(stored)
        assertEquals(listOf("kept", stored.type, stored.timestamp, 1), listOf(rebuilt.text, rebuilt.type, rebuilt.timestamp, rebuilt.status))
    }

    @Test
    fun settingTheInputListenerLeavesTheProviderErrorListenerAlone() {
        val view = ChatAutocompleteView(context)
        val field = view.findViewById<CustomedAutocompleteTextView>(R.id.input_view)!!
        view.listener = object : AutocompleteListener { override fun onError(error: NRError) {} }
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
        val uri = saver.createCapturedFile(DefaultCameraFileSaver.CAMERA_IMAGE_CONFIG)!!
        assertEquals("content" to "com.velrelia.ride.daldario.CustomFileProvider", uri.scheme to uri.authority)
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(saver.capturedFile!!.name, it.getString(0))
        }
    }
}
