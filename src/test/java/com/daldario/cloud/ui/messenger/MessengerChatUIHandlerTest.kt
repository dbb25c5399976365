package com.daldario.cloud.ui.messenger

import android.os.Looper
import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.core.utils.EventListener
import com.daldario.cloud.integration.messenger.ChatHarness
import com.daldario.cloud.ui.structure.ConfigurationEvent
import com.daldario.cloud.ui.structure.elements.IncomingChatElement
import com.daldario.cloud.ui.structure.handlers.SDKHandlerFactory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessengerChatUIHandlerTest : ChatHarness() {
  @Test
  fun theElementRepositoryTakesTheAgentsMessageFromTheHandler() {
    server.deploy(deploymentId, config())
    val handler = SDKHandlerFactory().getHandler(RuntimeEnvironment.getApplication(), account())!!
    // The host takes the deployment's configuration as it comes.
    val host = object : EventListener {
      override fun handleEvent(name: String, event: Event) {
        (event as? ConfigurationEvent)?.run { callback(chatSettings, uiConfiguration!!) }
      }
    }
    handler.setListener(host)
    handler.startChat(account())
    until("the chat started") { shadowOf(Looper.getMainLooper()).idle(); server.conversation(deploymentId) != null }

    server.agentSays(deploymentId, "Hello from the agent")
    until("the agent's message in the repository") {
      shadowOf(Looper.getMainLooper()).idle()
      handler.chatRepository.chatData.any { it is IncomingChatElement && it.text == "Hello from the agent" }
    }
  }
}
