/*
 * A deprecated contract for one chat session: it exposes the engine, history producer, element
 * repository and configuration, and takes the start, post and lifecycle calls. It is also an
 * EventListener and an EnalabilityValidator, so it receives events and answers feature checks
 * itself. Most actions default to doing nothing, so a handler implements only what it supports.
 */
package com.daldario.cloud.ui.structure.handlers

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.core.utils.EventListener
import com.daldario.cloud.integration.core.AccountInfo
import com.daldario.cloud.integration.core.ChatEngine
import com.daldario.cloud.integration.core.configuration.ChatSettings
import com.daldario.cloud.integration.core.configuration.EnalabilityValidator
import com.daldario.cloud.integration.core.history.ChatDataProducer
import com.daldario.cloud.ui.adapter.ChatRepository
import com.daldario.cloud.ui.structure.configuration.ConfigurationRepository

/**
 * Drives one chat session: starts and ends it, posts the user's statements and hands the engine's
 * events to its listener.
 */
@Deprecated("Will be removed in future release")
interface ChatHandler : EventListener, EnalabilityValidator {
    /**
     * Star projections let callers hold the engine without knowing its type arguments.
     */
    val engine: ChatEngine<*, *>
    val chatDataProducer: ChatDataProducer
    val chatRepository: ChatRepository
    /**
     * out variance lets a repository of any ChatSettings subtype be returned.
     */
    val configurationRepository: ConfigurationRepository<out ChatSettings>

    fun setListener(listener: EventListener?)
    /**
     * Defaults to UnknownScope for handlers that don't report a scope.
     */
    fun getScope(): StatementScope = StatementScope.UnknownScope
    fun isLiveChat(): Boolean = false
    /**
     * Must be implemented, unlike the actions with empty defaults.
     */
    fun isActive(): Boolean
    fun startChat(accountInfo: AccountInfo)
    /**
     * forceClose defaults to false; this and the following actions do nothing unless overridden.
     */
    fun endChat(forceClose: Boolean = false) {}
    fun logoutFromAuthenticatedSession() {}
    fun clearConversation() {}
    fun reconnectChat()
    fun post(message: ChatStatement) {}
    fun postAccepted(message: ChatStatement) {}
    fun updateCustomAttributes(customAttributes: Map<String, String>)
    /**
     * Lifecycle calls that the implementer must handle.
     */
    fun onResume()
    fun onPause()
    fun destruct()

    /**
     * The default ignores every event.
     */
    override fun handleEvent(name: String, event: Event) {}
}
