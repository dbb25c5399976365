/*
 * Gives deprecated chat handlers a shared base that holds the event listener only through a soft
 * reference. passEvent stamps each event with this handler's scope and delivers it through runMain
 * on coroutineDispatcher. Both passStateEvent overloads end in passEvent. onPause and onResume
 * toggle the paused flag, and isEnabled asks the configuration repository with defaults from
 * UiConfigurations.
 */
package com.daldario.cloud.ui.structure.handlers

import android.util.Log
import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.core.utils.EventListener
import com.daldario.cloud.core.utils.runMain
import com.daldario.cloud.core.utils.softRef
import com.daldario.cloud.integration.core.StateEvent
import com.daldario.cloud.integration.core.configuration.ChatSettings
import com.daldario.cloud.ui.adapter.ChatRepository
import com.daldario.cloud.ui.structure.configuration.UiConfigurations
import java.lang.ref.SoftReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Deprecated("Will be removed in future release")
abstract class BaseChatHandler : ChatHandler {

    protected var paused = false

    protected open fun <T: ChatSettings> initChatSettings(): T? {
        return ChatSettings() as T
    }

    /**
     * Held softly so this handler does not keep the listener alive; once it is collected or
     * cleared by destruct, listener is null and passEvent drops events.
     */
    private var wEventListener: SoftReference<EventListener>? = null
    internal var coroutineDispatcher: CoroutineDispatcher = Dispatchers.Main
    internal var ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    val listener: EventListener?
        get() = wEventListener?.get()

    protected fun listener(value: EventListener?) {
        wEventListener = value?.softRef()
    }

    /**
     * The scope is written into the event just before delivery, so any scope the event already
     * carried is replaced with getScope().
     */
    protected fun passEvent(event: Event) {
        listener?.runMain(dispatcher = coroutineDispatcher) {
                val type = event.type
                event.scope = this@BaseChatHandler.getScope()
                it.handleEvent(type, event)
        }
    }

    protected open fun passStateEvent(event: StateEvent){
        passEvent(event)
    }
    protected open fun passStateEvent(state: String, data: Any? = null) {
        passEvent(StateEvent(state, getScope(), data))
    }


    override fun setListener(listener: EventListener?) {
        this.listener(listener)
    }

    override val chatRepository: ChatRepository get() = ChatRepository.DummyRepository()

    override fun reconnectChat() {
    }

    override fun isActive(): Boolean = false

    override fun updateCustomAttributes(customAttributes: Map<String, String>) {
    }

    /**
     * Clearing the reference stops all further delivery, even while the listener object lives on
     * elsewhere.
     */
    override fun destruct() {
        Log.d("BaseChatHandler", ":destruct")
        wEventListener?.clear()
    }

    override fun onPause() {
        Log.d("BaseChatHandler", "${this::class.java.name} :onPause")
        paused = true
    }

    override fun onResume() {
        Log.d("BaseChatHandler", "${this::class.java.name} :onResume")
        paused = false
    }

    /**
     * An explicit fallback wins; when it is null, the per-name default from
     * UiConfigurations.FeaturesDefaults is used instead.
     */
    override fun isEnabled(name: String, fallback: Boolean?, extraData: Any?): Boolean? {
        return configurationRepository.isEnabled(name, fallback ?: UiConfigurations.FeaturesDefaults.isEnabled(name))
    }
}
