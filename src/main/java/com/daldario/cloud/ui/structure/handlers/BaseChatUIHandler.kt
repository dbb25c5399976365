/*
 * Connects chat engine events to the chat UI. The handler holds its Context and ChatDelegate only
 * through weak references, and it gets a ChatViewModel from the delegate's ViewModelSupplier that
 * shares this handler's ChatRepository. Configuration goes from handleEvent into
 * processConfiguration and then into the subclass's updateConfigurations. After that it is either
 * passed upward as a ConfigurationEvent or finished by refreshing the UI configuration and
 * creating the engine. Element injection, update and removal are skipped while paused, run through
 * runMain with `scope` and write to chatRepository before they notify the listeners. destruct
 * drops the references, clears state and cancels `scope`.
 */
package com.daldario.cloud.ui.structure.handlers

import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.core.utils.NonnullLazy
import com.daldario.cloud.core.utils.getStringResource
import com.daldario.cloud.core.utils.lazyM
import com.daldario.cloud.core.utils.runMain
import com.daldario.cloud.core.utils.weakRef
import com.daldario.cloud.integration.bot.models.InputMethod
import com.daldario.cloud.integration.core.AccountInfo
import com.daldario.cloud.integration.core.ErrorEvent
import com.daldario.cloud.integration.core.NotificationEvent
import com.daldario.cloud.integration.core.OutgoingStatement
import com.daldario.cloud.integration.core.StateEvent
import com.daldario.cloud.integration.core.UserEvent
import com.daldario.cloud.integration.core.configuration.ChatSettings
import com.daldario.cloud.ui.adapter.ChatElementRepository
import com.daldario.cloud.ui.adapter.ChatRepository
import com.daldario.cloud.ui.adapter.DatestampRepositoryAdapter
import com.daldario.cloud.ui.fragments.ChatViewModel
import com.daldario.cloud.ui.structure.ConfigurationEvent
import com.daldario.cloud.ui.structure.UserInputEvent
import com.daldario.cloud.ui.structure.configuration.ChatUIProvider
import com.daldario.cloud.ui.structure.configuration.ConfigurationRepository
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.toElement
import com.daldario.cloud.ui.structure.elements.ContentChatElement
import com.daldario.cloud.ui.structure.elements.IncomingChatElement
import com.daldario.cloud.ui.structure.elements.LocalChatElement
import com.daldario.cloud.ui.structure.elements.StorableChatElement
import com.daldario.cloud.ui.structure.elements.SystemChatElement
import com.daldario.cloud.ui.structure.history.ChatElementListener
import com.daldario.cloud.ui.views.autocomplete.ChatInputData
import java.lang.ref.WeakReference
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Base class for handlers that drive the chat UI and its configuration.
 * @deprecated Will be removed in a future release
 */
@Deprecated("Will be removed in a future release")
abstract class BaseChatUIHandler(context: Context) : BaseChatHandler(), ChatUIHandler, ChatElementHandler {


    /**
     * Held weakly, so the handler does not keep the Context from being collected. getContext
     * returns null after collection or after destruct clears the reference.
     */
    private var wContext: WeakReference<Context>? = context.weakRef()
    fun getContext(): Context? = wContext?.get()

    protected fun setContext(value: Context?) {
        wContext = value?.weakRef()
    }

    private var wChatDelegate: WeakReference<ChatDelegate>? = null
    /**
     * Yields null when the reference is cleared and also when the delegate reports canDelegate
     * false, so every call made through it is skipped in both cases.
     */
    protected val chatDelegate: ChatDelegate? get() = wChatDelegate?.get()
        ?.let { if (it.canDelegate) it else null }

    /**
     * Replaces the weak reference. Passing null drops the delegate.
     */
    protected fun chatDelegate(value: ChatDelegate?) {
        wChatDelegate = value?.weakRef()
    }

    private var chatElementReceivedListener: ChatElementReceivedListener? = null

    protected var activeForm: Fragment? = null

    /**
     * Given to every runMain call in this class and cancelled at the end of destruct.
     */
    internal var scope = MainScope()

    /**
     * The model is returned even without an owner, but event observation and the repository
     * hand-off only happen when an owner exists. Reading chatRepository here runs its lazy
     * initializer first, and that initializer reads the model's current repository. If the
     * provider returns this same model, its existing non-dummy repository is kept and written
     * back.
     */
    protected val chatViewModel: ChatViewModel? by NonnullLazy { getViewModelSupplier()?.viewModelProvider?.let { (provider, owner) ->
        provider?.get(ChatViewModel::class.java)?.also { model ->
            owner?.let {
                // Events from the model are fed back into handleEvent by their type name.
                model.observeEventHandling(it) { it?.let { handleEvent(it.type, it) } }
                model.chatRepository = chatRepository
            }
        } }
    }

    /**
     * Reads the delegate without the canDelegate filter used by chatDelegate.
     */
    protected fun getViewModelSupplier(): ViewModelSupplier? = wChatDelegate?.get() as? ViewModelSupplier

    /**
     * Receives storage-ready storable elements through onReceive, onUpdate and onRemove, and
     * decides interception in shouldIntercept.
     */
    protected var elementsListener: ChatElementListener? = null

    protected var stateStorage: StateStorage = StateStorage()

    /**
     * Grows through handleActionInput, where each input other than None is combined with the
     * current value via plus.
     */
    protected var inputSource: InputMethod = InputMethod.None

    /**
     * Reuses the view model's repository unless it is a DummyRepository; otherwise a fresh
     * ChatElementRepository is created. The model is read from the supplier, as chatViewModel
     * hands this repository to it.
     */
    override var chatRepository: ChatRepository by lazyM {
        getViewModelSupplier()?.viewModelProvider?.first?.get(ChatViewModel::class.java)?.chatRepository?.takeIf { it !is ChatRepository.DummyRepository }
            ?: ChatElementRepository()
    }

    /**
     * Evaluated during base-class construction, so subclass overrides of initUIConfiguration run
     * before the subclass's own properties are initialised.
     */
    override val configurationRepository: ConfigurationRepository<out ChatSettings> = initConfigurationRepository<ChatSettings>(context)
    protected open fun initUIConfiguration(context: Context): ChatUIProvider {
        return ChatUIProvider(context)
    }
    protected fun<T: ChatSettings> initConfigurationRepository(context: Context): ConfigurationRepository<T> {
        return ConfigurationRepository(initChatSettings(), initUIConfiguration(context))
    }

    /**
     * Last step of the upstream configuration callback. The UI and view model get the new
     * configuration before engine.create runs.
     */
    protected open fun wrapupConfigurationChange() {
        updateConfigurationOnUI()
        engine.create()
    }

    /**
     * Stores the configuration in the view model under this handler's scope. Only when the UI
     * configuration enables "DatestampDisplay" does it wrap the model repository's live data in a
     * date-formatting adapter.
     */
    protected fun updateConfigurationOnUI() {
        chatViewModel?.storeScopeConfiguration(getScope(), configurationRepository)
        configurationRepository.safeUiConfiguration
            ?.run {
                // A null result from isEnabled counts as disabled.
                if (isEnabled("DatestampDisplay") == true)
                    this
                else
                    null
            }
            ?.let {
                // The right side is evaluated only when the model and its repository exist, and it
                // then requires liveChatData to be non-null, or `!!` throws.
                chatViewModel?.chatRepository?.repositoryAdapter =
                    DatestampRepositoryAdapter(
                        it.datestampUIProvider.uiConfig.datestampFormatFactory::formatDate,
                        chatViewModel?.chatRepository?.liveChatData!!
                    )
            }
    }

    /**
     * Default path for a ConfigurationEvent reaching handleEvent. After the settings are applied,
     * a new ConfigurationEvent is forwarded upward instead of the engine being created.
     */
    protected open fun handleConfiguration(settings: ChatSettings) {
        processConfiguration(settings, null, ::passConfigurationEvent)
    }

    /**
     * Applies settings only when enabled is exactly true. False or null goes to onChatDisabled,
     * and then finalize is not called.
     */
    protected fun processConfiguration(
        settings: ChatSettings,
        uiProvider: ChatUIProvider? = null,
        finalize: (() -> Unit)? = null
    ) {
        settings
            .takeIf { it.enabled == true }
            ?.also {
                updateConfigurations(it, uiProvider)
                finalize?.invoke()
            } ?: onChatDisabled()
    }
    protected open fun onChatDisabled() {
        // A disabled chat is reported through handleEvent as an "error" event with a
        // configuration_error NRError.
        handleEvent("error", ErrorEvent(NRError("configuration_error", "ServiceDisabled", "Conversation is disabled")))
    }
    protected abstract fun updateConfigurations(chatSettings: ChatSettings, uiProvider: ChatUIProvider?)

    /**
     * Hands the listener the current settings, UI configuration and scope, plus a callback.
     * Invoking that callback reprocesses the returned settings with the given UI provider and ends
     * in wrapupConfigurationChange. With no listener, nothing further happens on this path.
     */
    protected open fun passConfigurationEvent() {
        listener?.handleEvent(
            "configurations", ConfigurationEvent(configurationRepository.chatSettings, configurationRepository.uiConfiguration, getScope()) { settings, uiConfig ->
                processConfiguration(settings, uiConfig, ::wrapupConfigurationChange)
            }
        )
    }

    /**
     * Each lookup and its resolved value are logged at info level.
     */
    protected open fun getBranding(key: String, fallback: String? = null): String = configurationRepository.chatSettings.translate(key, fallback).also {
        Log.i("BaseChatUIHandler", "getBranding: branding[$key] = $it")
    }

    /**
     * The first matching branch wins. Events matching none of the listed types go to
     * BaseChatHandler's handleEvent.
     */
    override fun handleEvent(name: String, event: Event) {
        when(event) {
            is UserEvent -> handleUserAction(event)
            is NotificationEvent -> chatDelegate?.notify(event.notification)
            is ConfigurationEvent -> handleConfiguration(event.chatSettings)
            is StateEvent -> handleState(event)
            else -> super<BaseChatHandler>.handleEvent(name, event)
        }
    }
    /**
     * A null event matches no state and is dropped by the final branch. The attached-context state
     * replaces the weak context only when data is a Context.
     */
    protected open fun handleState(event: StateEvent?) {
        when(event?.state) {
            "Chat_Window_Attached_Context" -> (event.data as? Context)?.let { wContext = it.weakRef() }
            "Chat_Window_Created" -> updateConfigurationOnUI()
            "Ended" -> {
                // On "Ended", the input component is reset to an empty ChatInputData on the main
                // thread. The event is then stamped with this handler's scope and passed on.
                chatDelegate?.run { runMain(coroutineDispatcher, scope) { it.updateCmp("chatInputCmp", ChatInputData()) } }
                event.scope = getScope()
                passStateEvent(event)
            }
            else -> event?.let { listener?.handleEvent("state", it) }
        }
    }
    protected open fun handleUserAction(event: UserEvent) {
        (event as? UserInputEvent)?.let(::handleActionInput)
    }
    protected open fun handleActionInput(event: UserInputEvent) {
        // None inputs leave inputSource unchanged. Others are merged in, so they accumulate rather
        // than replace.
        if (event.input != InputMethod.None) {
            inputSource = inputSource.plus(event.input)
        }
    }

    override fun setChatDelegate(delegate: ChatDelegate) {
        chatDelegate(delegate)
    }

    override fun setChatElementListener(listener: ChatElementListener?) {
        elementsListener = listener
    }

    override fun setChatElementReceivedListener(listener: ChatElementReceivedListener?) {
        chatElementReceivedListener = listener
    }

    /**
     * Only clears the weak reference. The delegate object itself is not touched, and chatDelegate
     * returns null from then on.
     */
    protected fun destructUI() {
        wChatDelegate?.clear()
    }

    /**
     * Base teardown runs first. Then the delegate is dropped, the view model's scope configuration
     * and repository are released, state, context and listeners are cleared, and finally the scope
     * is cancelled.
     */
    override fun destruct() {
        super.destruct()
        destructUI()
        chatViewModel?.removeScopeConfiguration(getScope())
        chatViewModel?.releaseRepository()
        stateStorage.clear()
        wContext?.clear()
        elementsListener = null
        chatElementReceivedListener = null
        scope.cancel()
    }

    /**
     * Starting a chat here only announces the "Preparing" state.
     */
    override fun startChat(accountInfo: AccountInfo) {
        passStateEvent("Preparing")
    }

    /**
     * The UI configuration is refreshed before the base class resumes.
     */
    override fun onResume() {
        updateConfigurationOnUI()
        super.onResume()
    }

    /**
     * Without a Context the name itself is returned. With no args, a missing resource also yields
     * the name. With args, a missing resource yields the name followed by the args, so
     * getString("x", "a", "b") gives "x: a b".
     */
    fun getString(name: String, vararg formatArgs: String): String = getContext()?.run {
        if (formatArgs.isEmpty()) {
            getStringResource(name)?.toString() ?: name
        } else {
            getStringResource(name, *formatArgs) ?: "$name: ${formatArgs.joinToString(" ")}"
        }
    } ?: name

    /**
     * Posted to the main thread. Enabling updates "chatInputCmp" with cmpData, which may be null,
     * and disabling removes that component.
     */
    protected open fun enableChatInput(enable: Boolean = true, cmpData: ChatInputData? = null) {
        runMain(coroutineDispatcher, scope) {
            if (enable) {
                chatDelegate?.updateCmp("chatInputCmp", cmpData)
            } else {
                chatDelegate?.removeCmp("chatInputCmp", true)
            }
        }
    }

    protected fun cleanPrevious() {
        // Removes all removable elements unless the handler is paused
        takeIf { !paused }?.runMain(coroutineDispatcher, scope) {
            // When paused, takeIf yields null and runMain is never called, so the work is dropped,
            // not deferred. The same guard applies to every paused check in this class.
            chatRepository.remove { it.isRemovable }
        }
    }

    /**
     * Marking the element non-interceptable makes shouldIntercept return false for it before it is
     * injected.
     */
    override fun postAccepted(message: ChatStatement) {
        message.toElement()
            .apply { interceptable = false }
            .let { injectElement(it) }
    }

    protected fun injectSystemMessage(message: String) {
        this.injectElement(SystemChatElement(message, getScope()))
    }

    /**
     * BaseChatUIHandler shows an element only when the ChatElementHandler step returns one. The
     * returned element, not the argument, is added to the repository and reported to the
     * listeners.
     */
    override fun injectElement(element: ChatElement, preInject: (() -> Unit)?): ChatElement? {
        return when(val elem = super<ChatElementHandler>.injectElement(element, preInject)) {
            null -> null
            else -> elem.also { injectElement(it, storeOnly = false) }
        }
    }

    /**
     * Statements become elements, intercepted ones are dropped and the rest get status 1.
     * processInjectables may replace the list, and a null result keeps the original. On the main
     * thread the list is added once, storage-ready storable elements go to the listener in one
     * batch, and each incoming element is reported on its own.
     */
    protected fun injectElements(
        statements: List<ChatStatement>,
        processInjectables: ((List<ChatElement>) -> List<ChatElement>?)? = null,
        injectWith: ((List<ChatElement>) -> Unit)? = null,
    ) {
        takeIf { !paused }?.run {
            statements.mapNotNull {
                // Uses ChatElementHandler's intercept, not this class's override, so
                // queryInterception is not consulted here.
                it.toElement().takeIf { !super<ChatElementHandler>.intercept(it) }?.apply { setStatus(1) }
            }
                .toMutableList()
                .let { elements ->
                    processInjectables?.invoke(elements) ?: elements
                }
                .also { elements ->
                    runMain(coroutineDispatcher, scope) {
                        // injectWith returns Unit, so addAll runs only when no injectWith is
                        // given.
                        injectWith?.invoke(elements) ?: chatRepository.addAll(elements)
                        elementsListener?.run {
                            // onReceive is called even when no element qualifies, with an empty
                            // list.
                            elements
                                .mapNotNull { (it as? StorableChatElement)?.takeIf { it.isStorageReady() } }
                                .toList()
                                .run(::onReceive)
                        }
                        elements.forEach { element ->
                            (element as? IncomingChatElement)?.let {
                                chatElementReceivedListener?.onChatElementReceived(it)
                            }
                        }
                    }
                }
        }
    }

    /**
     * Replaceable predicate. Setting it to null makes intercept always return false.
     */
    protected var queryInterception: ((ChatElement) -> Boolean)? = ::shouldIntercept

    /**
     * Both the element's interceptable flag and the listener must agree. With no listener the
     * result is false.
     */
    internal fun shouldIntercept(element: ChatElement) = element.interceptable && elementsListener?.intercept(element) == true

    override fun intercept(element: ChatElement): Boolean = queryInterception?.invoke(element) == true

    /**
     * With storeOnly set, the element is not added to chatRepository, but the received-listener
     * and storage-listener notifications still happen.
     */
    private fun injectElement(element: ChatElement, storeOnly: Boolean) {
        takeIf { !paused }?.runMain(coroutineDispatcher, scope) {
            if (!storeOnly) {
                Log.v("BaseChatUIHandler", ":injectElement: handler:${this::class.java.simpleName} injecting ${element.eId}")
                chatRepository.add(element)
            }
            element.apply { if (this is IncomingChatElement) chatElementReceivedListener?.onChatElementReceived(this) }
            elementsListener?.also {
                element
                    .let { it as? StorableChatElement }
                    ?.takeIf(StorableChatElement::isStorageReady)
                    ?.apply { Log.v("BaseChatUIHandler", ":injectElement: passing element to listener ${element.eId}") }
                    ?.run { it.onReceive(listOf(this)) }
            }
        }
    }

    /**
     * Replaces whatever element holds id with a new LocalChatElement whose OutgoingStatement
     * carries the same id as sId.
     */
    protected fun updateStatus(id: String, content: String, timestamp: Long, status: Int) {
        Log.v("BaseChatUIHandler", "updateStatus: [updateId:${id}]: [statementStatus:${status}}]")
        LocalChatElement(
            chatStatement = OutgoingStatement(
                content,
                timestamp,
                getScope(),
            ).apply { sId = id },
            status = status
        ).run { updateElement(id, this) }
    }

    /**
     * The given element is mutated in place, then written back under its own eId.
     */
    override fun updateStatus(chatElement: ContentChatElement, status: Int) {
        Log.v("BaseChatUIHandler", "updateStatus: with element [updateId:${chatElement.eId}]: [statementStatus:${status}}]")
        val id = chatElement.eId
        chatElement
            .apply { setStatus(status) }
            .run { updateElement(id, this) }
    }

    /**
     * The repository is set even when chatElement is null. The listener gets the element's own id
     * when it has one and the passed id otherwise.
     */
    override fun updateElement(id: String, chatElement: ChatElement?) {
        takeIf { !paused }?.runMain(coroutineDispatcher, scope) {
            Log.v("BaseChatUIHandler", "updateElement: [updateId:${id}], [elementId:${(chatElement?.eId)}], [statementStatus:${(chatElement as? ContentChatElement)?.status()}]")
            chatRepository.set(id, chatElement)
            elementsListener?.also {
                (chatElement as? StorableChatElement)
                    ?.takeIf(StorableChatElement::isStorageReady)
                    ?.run { it.onUpdate(this.id ?: id, this) }
            }
        }
    }

    /**
     * A new element built from the statement keeps the old element's status when the old one is a
     * ContentChatElement.
     */
    override fun updateWithStatement(id: String, chatStatement: ChatStatement) {
        takeIf { !paused }?.runMain(coroutineDispatcher, scope) {
            val oldElement = chatRepository.getElement(id)
            val element = chatStatement.toElement()
            (oldElement as? ContentChatElement)?.run {
                element.setStatus(status())
            }
            Log.v("BaseChatUIHandler", "updateWithStatement: [elementId:${(element.eId)}]}")

            // set reports success as a Boolean. On failure the element is injected as a new one
            // through injectElement, so it is shown only if that step returns it. On success the
            // listener is notified under the new element's eId, not the passed id.
            chatRepository.set(id, element).takeIf { it }
                ?.also {
                    elementsListener?.also {
                        (element)
                            .let { it as? StorableChatElement }
                            ?.takeIf(StorableChatElement::isStorageReady)
                            ?.run { it.onUpdate(element.eId, this) }
                    }
                }
                ?: run {
                    Log.w("BaseChatUIHandler", "chatRepository.updateElement: failed")
                    injectElement(element)
                }
        }
    }

    /**
     * The listener's onRemove is called after the repository removal, without checking its result.
     */
    protected fun removeElement(id: String) {
        takeIf { !paused }?.runMain(coroutineDispatcher, scope) {
            chatRepository.remove(id)
            elementsListener?.onRemove(id)
        }
    }

    /**
     * Notifies listeners about an element without adding it to chatRepository.
     */
    override fun storeElement(element: ChatElement) {
        injectElement(element, storeOnly = true)
    }
}
