/*
 * Hosts the chat SDK in an activity that serves as the handler's delegate, event listener,
 * controller factory and view-model source. onCreate wires the handler, the attach services and
 * the message list, then starts the chat. After that the handler drives the screen through
 * updateCmp and removeCmp. Their components are made once per tag, cached, and placed in
 * chat_container by ORDER. The activity runs its own Lifecycle and ViewModelStore, whose state
 * becomes RESUMED in onCreate and DESTROYED in onDestroy. It forwards notifications to the
 * notifiers of the components it creates.
 */
package com.ralbedor

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.DispatchContinuation
import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.core.utils.EventListener
import com.daldario.cloud.core.utils.Notifiable
import com.daldario.cloud.core.utils.Notification
import com.daldario.cloud.integration.bot.models.InputMethod
import com.daldario.cloud.integration.core.ErrorEvent
import com.daldario.cloud.integration.core.StateEvent
import com.daldario.cloud.integration.core.UnavailableEvent
import com.daldario.cloud.integration.core.UserEvent
import com.daldario.cloud.integration.messenger.MessengerAccount
import com.daldario.cloud.integration.messenger.MessengerSettings
import com.daldario.cloud.integration.messenger.attachment.UploadableFile
import com.daldario.cloud.ui.adapter.ChatViewAdapter
import com.daldario.cloud.ui.components.ChatComponent
import com.daldario.cloud.ui.components.InputCmpState
import com.daldario.cloud.ui.components.InputControllersHandler
import com.daldario.cloud.ui.components.SendUIConfig
import com.daldario.cloud.ui.messenger.MessengerChatUIHandler
import com.daldario.cloud.ui.services.CameraLauncher
import com.daldario.cloud.ui.services.CameraLauncherService
import com.daldario.cloud.ui.services.DocumentPicker
import com.daldario.cloud.ui.services.DocumentPickerService
import com.daldario.cloud.ui.services.MediaPicker
import com.daldario.cloud.ui.services.MediaPickerService
import com.daldario.cloud.ui.services.PermissionsRequestService
import com.daldario.cloud.ui.structure.ConfigurationEvent
import com.daldario.cloud.ui.structure.UserInputEvent
import com.daldario.cloud.ui.structure.configuration.ChatBarCmpUIProvider
import com.daldario.cloud.ui.structure.configuration.FilePreviewCardUIProvider
import com.daldario.cloud.ui.structure.configuration.SendCmpUIProvider
import com.daldario.cloud.ui.structure.configuration.TypingUIProvider
import com.daldario.cloud.ui.structure.elements.ChatUIElementController
import com.daldario.cloud.ui.structure.elements.ElementControllerFactory
import com.daldario.cloud.ui.structure.handlers.ChatDelegate
import com.daldario.cloud.ui.structure.handlers.SDKHandlerFactory
import com.daldario.cloud.ui.structure.handlers.ViewModelSupplier
import com.daldario.cloud.ui.viewholder.controllers.UIElementController
import com.daldario.cloud.ui.views.NoAvailableChatViewData
import com.daldario.cloud.ui.views.attachment.FilePreviewCardViewProvider
import com.daldario.cloud.ui.views.autocomplete.ChatAutocompleteView
import com.daldario.cloud.ui.views.autocomplete.ChatInputData
import com.daldario.cloud.ui.views.autocomplete.InputViewListener

/**
 * The app's chat screen. It makes the chat SDK's handler for the deployment named in the intent
 * (domain from R.string.DALDARIO_DOMAIN), shows in chat_container the message list and the
 * components the handler asks for by tag, routes the attach requests to the SDK's pickers, camera
 * and permission services, and ends the chat from the toolbar's button.
 */
@Suppress("DEPRECATION")
class DaldarioChatActivity : AppCompatActivity(), ChatDelegate, DispatchContinuation, EventListener,
    ElementControllerFactory, ViewModelSupplier, ViewModelStoreOwner, LifecycleOwner {

    companion object {
        /**
         * Intent extra key for the deployment id; a missing extra becomes an empty id.
         */
        const val DEPLOYMENT_ID = "deployment_id"

        /** The order of the components in chat_container, top to bottom. */
        private val ORDER = listOf(
            "chatBarCmp", "messages", "liveTypingCmp", "ProgressSpinnerCmp", "NoAvailableChatCmp", "chatBottomButton", "chatInputCmp"
        )
    }

    lateinit var handler: MessengerChatUIHandler
        private set
    private lateinit var container: LinearLayout
    private lateinit var messages: RecyclerView
    private lateinit var clearButton: View
    private lateinit var adapter: ChatViewAdapter
    private lateinit var documentPicker: DocumentPicker
    private lateinit var mediaPicker: MediaPicker
    private lateinit var cameraLauncher: CameraLauncher
    /**
     * Components made by create, one per tag, and reused on every later updateCmp for that tag.
     */
    private val components = HashMap<String, ChatComponent<*>>()
    /**
     * Views placed for a tag in place of the component's own view; only the chat input's wrapper,
     * which holds the card, the input and the send button, is stored here.
     */
    private val views = HashMap<String, View>()
    /**
     * Notifiers of the created components; notify forwards each notification to those that list
     * it.
     */
    private val notifiables = mutableListOf<Notifiable>()
    /**
     * The dialog opened by showDialog, dismissed and cleared before a picker or the camera opens.
     */
    private var dialog: Dialog? = null

    private val store = ViewModelStore()
    /**
     * Observers are told only of ON_DESTROY; no other event is ever sent to them.
     */
    private val lifecycleObservers = mutableListOf<LifecycleEventObserver>()
    /**
     * Goes straight from INITIALIZED to RESUMED in onCreate and to DESTROYED in onDestroy, with no
     * events sent in between.
     */
    private var state = Lifecycle.State.INITIALIZED
    override val lifecycle: Lifecycle = object : Lifecycle() {
        override val currentState get() = state
        override fun addObserver(observer: LifecycleObserver) { lifecycleObservers += observer as LifecycleEventObserver }
        override fun removeObserver(observer: LifecycleObserver) { lifecycleObservers.remove(observer) }
    }
    /**
     * View-models live in this store and are cleared in onDestroy after the handler has been
     * destructed.
     */
    override fun getViewModelStore() = store
    /**
     * Pairs a provider over this store with this activity as the lifecycle owner.
     */
    override val viewModelProvider get() = ViewModelProvider(this) to this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = Lifecycle.State.RESUMED
        setContentView(R.layout.activity_daldario_chat)
        container = findViewById<LinearLayout>(R.id.chat_container)!!
        // orEmpty turns a missing extra into an empty string rather than null.
        val account = MessengerAccount(
            intent.getStringExtra(DEPLOYMENT_ID).orEmpty(), getString(com.velrelia.ride.R.string.DALDARIO_DOMAIN)
        )
        // The cast throws if the factory returns any other kind of handler.
        handler = SDKHandlerFactory().getHandler(this, account) as MessengerChatUIHandler
        // The SDK's attach services work through a fragment of this screen.
        val fragment = Fragment().also { it.onAttach(this) }
        // The services receive the handler through a lambda, so they read the field at the moment
        // they act.
        documentPicker = DocumentPickerService(fragment) { handler }
        mediaPicker = MediaPickerService(fragment) { handler }
        cameraLauncher = CameraLauncherService(fragment, { handler }, PermissionsRequestService(fragment, this))
        adapter = ChatViewAdapter(this)
        messages = RecyclerView(this).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
            // Older history is asked for when the list is scrolled to its top.
            it.setOnScrollChangeListener { _, _, y, _, oldY -> if (y == 0 && oldY > 0) handler.chatRepository.loadPrecedingChatData() }
        }
        // The tag messages gives the list a weight of 1 in show, so it takes the height the other
        // components leave.
        show("messages", messages)
        // The delegate and listener are both set before startChat, so events raised while the chat
        // starts have a receiver.
        handler.setChatDelegate(this)
        handler.setListener(this)
        // Each emission replaces the adapter's items with the whole list, a null list counting as
        // empty, and redraws every row.
        handler.chatRepository.liveChatData.observe(this) { elements ->
            adapter.amend(elements.orEmpty())
            adapter.notifyDataSetChanged()
            // Posted so the scroll runs after the new rows are laid out and lands on the last
            // item.
            messages.post { messages.scrollToPosition(adapter.itemCount - 1) }
        }
        findViewById<View>(R.id.end_chat_button)!!.setOnClickListener { handler.endChat() }
        // A ConfigurationEvent later sets this button's visibility from the deployment's settings.
        clearButton = findViewById<View>(com.daldario.cloud.ui.R.id.clear_chat_button)!!.apply { setOnClickListener { this@DaldarioChatActivity.handler.clearConversation() } }
        // Called last, once the list, the services and the callbacks are in place.
        handler.startChat(account)
    }

    override fun onResume() {
        super.onResume()
        handler.onResume()
    }

    override fun onPause() {
        // The handler is paused before the activity's own pause, the reverse of the order in
        // onResume.
        handler.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // The state is set before observers are told. The list is copied because an observer may
        // remove itself while it handles the event, which would break a direct iteration.
        state = Lifecycle.State.DESTROYED
        lifecycleObservers.toList().forEach { it.onStateChanged(this, Lifecycle.Event.ON_DESTROY) }
        // The order is observers, then the handler, then the view-models, then the platform's own
        // teardown.
        handler.destruct()
        store.clear()
        super.onDestroy()
    }

    /** The handler's events for the app: the configuration is taken as the deployment gives it. */
    override fun handleEvent(name: String, event: Event) {
        // UnavailableEvent, and a StateEvent with state "Unavailable", both swap the input for the
        // no-chat view. Errors are only logged, and other events are ignored.
        when (event) {
            is ConfigurationEvent -> {
                // The conversation can be cleared where the deployment allows it. The event may come on the engine's thread.
                val clearable = (event.chatSettings as? MessengerSettings)?.clearConversationEnabled == true
                runOnUiThread { clearButton.visibility = if (clearable) View.VISIBLE else View.GONE }
                // The settings are handed back as received; uiConfiguration must be non-null, or
                // the !! throws.
                event.callback(event.chatSettings, event.uiConfiguration!!)
            }
            is UnavailableEvent -> noChat(event.message)
            is StateEvent -> if (event.state == "Unavailable") noChat(getString(com.daldario.cloud.ui.R.string.async_chat_unavailable, event.state))
            is ErrorEvent -> Log.w("DaldarioChatActivity", "chat error ${event.error.errorCode}: ${event.error.reason}")
        }
    }

    /** With no chat to be had, the no-chat view takes the chat input's place. */
    private fun noChat(message: String) {
        // Removing by tag keeps the component cached, so a later updateCmp for chatInputCmp can
        // show it again.
        removeCmp("chatInputCmp", true)
        // Made on first use and placed by ORDER above where the input was.
        updateCmp("NoAvailableChatCmp", NoAvailableChatViewData(message, null))
    }

    /**
     * Each scope gets a new controller. Events it raises go back into the handler under their own
     * type, and texts are translated by the current chat settings with a fallback.
     */
    override fun produceController(scope: StatementScope): UIElementController =
        ChatUIElementController(handler.configurationRepository, { handler.handleEvent(it.type, it) }) { id, fallback ->
            handler.configurationRepository.chatSettings.translate(id, fallback)
        }

    override fun updateCmp(tag: String, data: Any?) {
        // LoadingCmp is not a component here; it only switches the adapter's loading row on.
        if (tag == "LoadingCmp") return adapter.updateLoading(true, 0)
        @Suppress("UNCHECKED_CAST")
        val component = components.getOrPut(tag) { create(tag) ?: return } as ChatComponent<Any?>
        // Null data only shows the component, which keeps what it displayed last.
        if (data != null) component.update(data)
        // The chat input shows its wrapper from views instead of its own view; a component with no
        // view is not placed.
        show(tag, views[tag] ?: component.view ?: return)
    }

    /**
     * Removing LoadingCmp switches the loading row off. Otherwise only the view leaves the
     * container, and the component stays cached for the next updateCmp.
     */
    override fun removeCmp(tag: String, immediate: Boolean) {
        if (tag == "LoadingCmp") return adapter.updateLoading(false)
        (views[tag] ?: components[tag]?.view)?.let(container::removeView)
    }

    /**
     * True only while the tag's view is a child of the container.
     */
    override fun componentExist(tag: String): Boolean = (views[tag] ?: components[tag]?.view)?.parent == container

    override fun notify(notification: Notification) {
        // Sent only to the notifiers that list this notification, with this activity as the
        // dispatcher.
        notifiables.filter { notification.notification in it.notifications() }.forEach { it.onNotify(notification, this) }
    }

    override fun unregister(notifiable: Notifiable) {
        // This is the only place a notifier leaves the list.
        notifiables.remove(notifiable)
    }

    /** Shows the dialog's view in a dialog of this screen; a picker or camera it leads to closes it. */
    override fun showDialog(dialog: DialogFragment) {
        // The fragment is not added to the fragment manager; its view comes from a direct
        // onCreateView call and is shown in a plain Dialog, so onCreateView must return a view or
        // the !! throws.
        dialog.onAttach(this)
        this.dialog = Dialog(this, R.style.AlertDialog).apply {
            setContentView(dialog.onCreateView(LayoutInflater.from(context), null, null)!!)
            show()
        }
    }

    /**
     * Does nothing when no dialog is open, and clears the reference so a later call does not
     * dismiss the same dialog again.
     */
    private fun closeDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Each attach action first closes the dialog that offered it, then hands the request to the
     * SDK service.
     */
    override fun pickDocument(fileTypes: Array<String>) = closeDialog().also { documentPicker.pickDocument(fileTypes) }

    override fun pickMedia(imageTypes: Array<String>, videoTypes: Array<String>) =
        closeDialog().also { mediaPicker.pickMedia(imageTypes, videoTypes) }

    override fun captureImageByCamera(fileTypes: Array<String>) = closeDialog().also { cameraLauncher.captureImage(fileTypes) }

    override fun captureVideoByCamera(fileTypes: Array<String>) = closeDialog().also { cameraLauncher.captureVideo(fileTypes) }

    /**
     * Inserts the view before the first child whose tag comes later in ORDER, which keeps the
     * container sorted. For example, with messages and chatInputCmp shown, liveTypingCmp (index 2)
     * goes before chatInputCmp (index 6), right under messages. A tag not in ORDER has index -1,
     * so it goes above every child with a known tag.
     */
    private fun show(tag: String, view: View) {
        // A view already placed is left where it is, so repeated updates neither move nor re-add
        // it.
        if (view.parent == container) return
        val index = (0 until container.childCount).firstOrNull { ORDER.indexOf(container.getChildAt(it).tag) > ORDER.indexOf(tag) }
        // The tag is what later insertions compare against ORDER.
        view.tag = tag
        // The message list gets height 0 and weight 1 so it fills whatever the other components
        // leave; all the others wrap their content.
        val params = if (view == messages) LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
        else LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        container.addView(view, index ?: container.childCount, params)
    }

    /** Makes the component of a tag through the chat UI's providers. */
    private fun create(tag: String): ChatComponent<*>? {
        val ui = handler.configurationRepository.uiConfiguration
        // A tag it does not know gives null, which updateCmp treats as nothing to show.
        return when (tag) {
            "chatInputCmp" -> chatInput()
            "chatBottomButton" -> ui.conversationDisconnectUIProvider.overrideFactory.create(this)
            "NoAvailableChatCmp" -> ui.noAvailableChatUIProvider.overrideFactory.create(this)
            "ProgressSpinnerCmp" -> ui.progressSpinnerUIProvider.overrideFactory.create(this)
            "liveTypingCmp" -> TypingUIProvider(this).create(this)
            "chatBarCmp" -> ChatBarCmpUIProvider(this).getChatBarComponent(this)
            else -> null
        }?.also { component ->
            component.noticeDispatcher = this
            // Every created component gets this activity as its notice dispatcher, and its
            // notifier, if it has one, joins those that notify reaches.
            component.notifier?.let(notifiables::add)
        }
    }

    /** The chat input with its send button and the card of the file being attached above it. */
    private fun chatInput(): ChatComponent<ChatInputData> {
        val input = ChatAutocompleteView(this)
        val send = SendButton(this)
        val card = FileCard(this)
        // The factories return the send button and card made above, so the input uses the same
        // instances that the wrapper below places on screen.
        input.sendCmpFactory = object : SendCmpUIProvider.SendCmpUIProviderFactory {
            override fun create(context: Context) = send
        }
        input.filePreviewCardCmpFactory = object : FilePreviewCardUIProvider.FilePreviewCardUIProviderFactory {
            override fun create(context: Context) = card
        }
        // Upload actions go to the handler as user events, while the start, end and source change
        // of input become typing statuses through typing.
        input.inputListener = object : InputViewListener {
            override fun uploadTriggered() = handler.handleEvent("user_action", UserEvent("file_upload"))
            override fun uploadCanceled() = handler.handleEvent("user_action", UserEvent("file_detach"))
            // A send is passed on to the input's own onSend, when one is set.
            override fun sendTriggered(text: String) { input.onSend?.invoke(text) }
            override fun inputStarted(method: InputMethod) = typing(method, UserInputEvent.InputInProgress)
            override fun inputEnded() = typing(InputMethod.None, UserInputEvent.InputStopped)
            override fun inputSourceChanged(method: InputMethod) = typing(method, UserInputEvent.SourceChanged)
        }
        // The wrapper stacks the card above a row in which the input takes all the width the send
        // button leaves. It is stored under the tag, so updateCmp shows it instead of the input's
        // own view.
        views["chatInputCmp"] = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(card)
            addView(LinearLayout(context).apply {
                addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(send)
            })
        }
        // Everything except update is delegated to the input.
        return object : ChatComponent<ChatInputData> by input {
            override fun update(data: ChatInputData) {
                input.update(data)
                // The card shows while the handler holds a file being attached.
                data.filePreviewCardData?.takeIf { !it.hasObservers() || card.watched != it }?.let { preview ->
                    card.watched = preview
                    // An observer is added only when the preview data has none yet or differs from
                    // the data the card watches, so repeated updates with the same data add no
                    // second observer. A null value hides the card and any other value shows it.
                    preview.observe(this@DaldarioChatActivity) { card.visibility = if (it == null) View.GONE else View.VISIBLE }
                }
            }
        }
    }

    /**
     * status is one of UserInputEvent's constants, sent to the handler together with the input
     * method as a user action.
     */
    private fun typing(method: InputMethod, status: Int) = handler.handleEvent("user_action", UserInputEvent(method, status))

    /** The send button of the chat input: enabled while there is something to send. */
    private class SendButton(context: Context) : Button(context), InputControllersHandler {
        // Starts as the identity function; setOnStateChange replaces it, and pause is the only
        // place it is called.
        private var onStateChange: (InputCmpState) -> InputCmpState = { it }

        init {
            setText(com.daldario.cloud.ui.R.string.send_button)
            // Stays disabled until a Send state arrives through applyState.
            isEnabled = false
        }

        override fun setUIConfig(uiConfig: SendUIConfig?) {
            uiConfig?.sendText?.let { text = it }
            // contentDescription follows the config even when it is null, while a null sendText
            // keeps the current label.
            contentDescription = uiConfig?.sendContentDescription
        }

        override fun applyState(state: InputCmpState, force: Boolean) {
            // Only Send enables the button; any other state disables it.
            isEnabled = state == InputCmpState.Send
        }

        override fun setOnStateChange(onStateChange: (InputCmpState) -> InputCmpState) {
            this.onStateChange = onStateChange
        }

        override fun setSendClickListener(onClick: () -> Unit) = setOnClickListener { onClick() }

        override fun setNoticeDispatcher(dispatcher: DispatchContinuation?) {}

        // On pause, Idle passes through the stored function first, so the state actually applied
        // is whatever that function returns for Idle.
        override fun pause() = applyState(onStateChange(InputCmpState.Idle), false)

        // Clearing drops the click listener and leaves the enabled state as it is.
        override fun clear() = setOnClickListener(null)
    }

    /** The card of the file being attached: its name, its upload's state and a button that removes it. */
    private class FileCard(context: Context) : LinearLayout(context), FilePreviewCardViewProvider {
        /**
         * The preview data whose observer was added last; chatInput compares against it so it does
         * not add observers again.
         */
        var watched: Any? = null
        private val label = TextView(context)
        private val remove = Button(context).apply { setText(com.daldario.cloud.ui.R.string.remove_file) }

        init {
            // Stays hidden until update receives a file or the watched preview data turns
            // non-null.
            visibility = View.GONE
            addView(label, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(remove)
        }

        override fun update(file: UploadableFile) {
            // Shows the file name, then a middle dot, then the status name in lower case.
            label.text = "${file.fileName} · ${file.status.name.lowercase()}"
            visibility = View.VISIBLE
        }

        /**
         * The button only runs the dismiss action; the card is hidden when the watched preview
         * data turns null.
         */
        override fun setOnDismissAction(action: () -> Unit) = remove.setOnClickListener { action() }
    }
}
