package com.ralbedor

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat jobs, each from the chat screen's start, as a user drives them. */
@RunWith(RobolectricTestRunner::class)
class DaldarioChatActivityTest {
    private val chat = ChatScreen()

    @After
    fun stop() = chat.stop()

    @Test
    fun startShowsTheDeploymentsTranslations() {
        chat.server.addTranslations("en-us", """{"language": "en-us", "conversations": {"startConversationMessage": "Welcome to Ride"}}""")
        chat.open()
        chat.until("the start message") { chat.shows("Welcome to Ride") }
    }

    @Test
    fun aSentMessageReachesTheServer() {
        chat.open()
        chat.type("Hello there")
        chat.until("the message at the server") { chat.server.conversation(chat.deploymentId)!!.userTexts == listOf("Hello there") }
        assertTrue(chat.shows("Hello there"))
        assertEquals("", chat.input()!!.text.toString())
    }
}
