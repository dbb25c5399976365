package com.daldario.cloud.ui.fragments

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.ui.adapter.ChatRepository
import com.daldario.cloud.ui.structure.configuration.ConfigurationRepository

/**
 * Keeps the chat's element repository and each scope's configuration across the screen's
 * recreation, and hands the screen's events to the handler.
 */
class ChatViewModel : ViewModel() {
    var chatRepository: ChatRepository? = null

    private val events = MutableLiveData<Event?>()
    private val scopeConfigurations = mutableMapOf<StatementScope, ConfigurationRepository<*>>()

    fun observeEventHandling(owner: LifecycleOwner, onEvent: (Event?) -> Unit) {
        events.observe(owner) { onEvent(it) }
    }

    /** Passes an event of the screen to the handler observing it. */
    fun postEvent(event: Event) {
        events.value = event
    }

    fun storeScopeConfiguration(scope: StatementScope, configuration: ConfigurationRepository<*>) {
        scopeConfigurations[scope] = configuration
    }

    fun getScopeConfiguration(scope: StatementScope): ConfigurationRepository<*>? = scopeConfigurations[scope]

    fun removeScopeConfiguration(scope: StatementScope) {
        scopeConfigurations.remove(scope)
    }

    fun releaseRepository() {
        chatRepository = null
    }
}
