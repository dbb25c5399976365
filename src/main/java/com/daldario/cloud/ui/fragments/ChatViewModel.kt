/*
 * State moves one way. storeScopeConfiguration fills a map that produceController reads, and
 * postEvent feeds a LiveData that observeEventHandling forwards to the screen's handler.
 * releaseRepository and removeScopeConfiguration drop what the screen no longer needs.
 */
package com.daldario.cloud.ui.fragments

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.ui.adapter.ChatRepository
import com.daldario.cloud.ui.structure.configuration.ConfigurationRepository
import com.daldario.cloud.ui.structure.elements.ChatUIElementController
import com.daldario.cloud.ui.structure.elements.ElementControllerFactory

/**
 * Keeps the chat's element repository and each scope's configuration across the screen's
 * recreation, and hands the screen's events to the handler. The message list's view holders get
 * their controllers here, made from their scope's configuration (any stored one for a scope
 * without its own, such as date headers).
 */
class ChatViewModel : ViewModel(), ElementControllerFactory {
    var chatRepository: ChatRepository? = null

    private val events = MutableLiveData<Event?>()
    private val scopeConfigurations = mutableMapOf<StatementScope, ConfigurationRepository<*>>()

    fun observeEventHandling(owner: LifecycleOwner, onEvent: (Event?) -> Unit) {
        // Delivery follows the owner's lifecycle, and a new observer gets the latest event already
        // posted.
        events.observe(owner) { onEvent(it) }
    }

    /** Passes an event of the screen to the handler observing it. */
    fun postEvent(event: Event) {
        // Sets the value directly, so it must be called on the main thread.
        events.value = event
    }

    fun storeScopeConfiguration(scope: StatementScope, configuration: ConfigurationRepository<*>) {
        scopeConfigurations[scope] = configuration
    }

    fun getScopeConfiguration(scope: StatementScope): ConfigurationRepository<*>? = scopeConfigurations[scope]

    override fun produceController(scope: StatementScope): ChatUIElementController {
        // A scope without its own configuration borrows the first stored one; with none stored at
        // all, first throws NoSuchElementException.
        val configuration = getScopeConfiguration(scope) ?: scopeConfigurations.values.first()
        // The controller posts events through postEvent and translates texts with that
        // configuration's chat settings.
        return ChatUIElementController(configuration, ::postEvent) { id, fallback ->
            configuration.chatSettings.translate(id, fallback)
        }
    }

    fun removeScopeConfiguration(scope: StatementScope) {
        scopeConfigurations.remove(scope)
    }

    fun releaseRepository() {
        chatRepository = null
    }
}
