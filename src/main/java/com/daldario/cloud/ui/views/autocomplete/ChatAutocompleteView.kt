/*
 * Runs a chat input row on top of AutocompleteView: it watches the typed text and an optional file
 * upload, works out whether sending is allowed, and pushes the resulting InputCmpState to the send
 * component and the text field. A text change flows through handleTextChange into textExists and
 * typing events, then updateSendButton, enableSend and applyState. update(data) must run before
 * the send component, the file preview observer and the typing timeout exist. clear() removes the
 * file preview observer and unregisters the notifiable from noticeDispatcher.
 */
package com.daldario.cloud.ui.views.autocomplete

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.daldario.cloud.core.utils.DispatchContinuation
import com.daldario.cloud.core.utils.Notifiable
import com.daldario.cloud.core.utils.Notification
import com.daldario.cloud.core.utils.endsWithNewLine
import com.daldario.cloud.core.utils.hideKeyboard
import com.daldario.cloud.core.utils.runMain
import com.daldario.cloud.core.utils.visibility
import com.daldario.cloud.integration.bot.models.InputMethod
import com.daldario.cloud.integration.messenger.attachment.UploadStatus
import com.daldario.cloud.integration.messenger.attachment.UploadableFile
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.components.InputCmpState
import com.daldario.cloud.ui.components.InputControllersHandler
import com.daldario.cloud.ui.components.SendUIConfig
import com.daldario.cloud.ui.databinding.ChatAutocompleteViewBinding
import com.daldario.cloud.ui.structure.configuration.FilePreviewCardUIProvider
import com.daldario.cloud.ui.structure.configuration.SendCmpUIProvider
import com.daldario.cloud.ui.utils.toLocalizedSpannable
import com.daldario.cloud.ui.views.attachment.FilePreviewCardViewProvider
import java.util.Locale
import kotlin.properties.Delegates

class ChatAutocompleteView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AutocompleteView(context, attrs, defStyleAttr), ChatInputViewProvider {

    companion object {
        /**
         * Delay in milliseconds after the last non-blank text change before typingStoppedRunnable
         * reports the end of input.
         */
        const val TypingTimeout = 3000L // miliseconds
    }

    override var noticeDispatcher: DispatchContinuation? = null
    private var state: InputCmpState = InputCmpState.None
    /**
     * The vetoable delegate rejects an assignment equal to the current value, so assigning the
     * same handler again changes nothing.
     */
    private var sendView: InputControllersHandler? by Delegates.vetoable<InputControllersHandler?>(null) { _, oldValue, newValue ->
        oldValue != newValue
    }
    private var filePreviewCard: FilePreviewCardViewProvider? by Delegates.vetoable<FilePreviewCardViewProvider?>(null) { _, oldValue, newValue ->
        oldValue != newValue
    }
    override var listener: AutocompleteListener? = null
        set(value) {
            field = value
            // The new value is also passed to the input field as its error listener.
            binding.inputView.errorListener = listener
        }
    override var inputListener: InputViewListener? = null

    /**
     * The file preview data observed now, by the one observer that update() moves to new data and
     * clear() removes.
     */
    private var observedFilePreview: LiveData<UploadableFile?>? = null
    /**
     * A non-null file sets fileState first, which may recompute the send button, and then builds a
     * new preview card. Null drops the card and resets the status to NONE, so typed text alone can
     * enable send again.
     */
    private val filePreviewObserver = Observer<UploadableFile?> { fileData ->
        if (fileData != null) {
            fileState = fileData.status
            addFilePreviewCard(fileData)
        } else {
            filePreviewCard = null
            fileState = UploadStatus.NONE
        }
    }
    var chatViewBinding: ChatAutocompleteViewBinding

    override val vContext: Context = context

    /**
     * The send button is recomputed only when the status actually changes.
     */
    private var fileState = UploadStatus.NONE
        set(value) {
            if (field != value) {
                field = value
                updateSendButton()
            }
        }
    override var uiConfig: AutocompleteViewUIConfig = ChatInputUIConfig(context)
        set(value) {
            field = value
            updateUI()
        }
    /**
     * Keeps inputStarted and inputEnded events paired: onInputStart sets it and onInputEnd clears
     * it.
     */
    private var inputStarted = false
    private var attachButtonContentDescription: String? = null
    private var attachMediaButtonContentDescription: String? = null
    private var sendButtonContentDescription: String? = null
    private var activeComponentLanguage: Locale? = null
    override var sendCmpFactory: SendCmpUIProvider.SendCmpUIProviderFactory? = null
    override var filePreviewCardCmpFactory: FilePreviewCardUIProvider.FilePreviewCardUIProviderFactory? = null
    override var onSend: ((CharSequence) -> Unit)? = null
    private var typingStoppedRunnable: Runnable? = null
    /**
     * True while the field holds non-blank text; like fileState, a change recomputes the send
     * button.
     */
    private var textExists = false
        set(value) {
            if (field != value) {
                field = value
                updateSendButton()
            }
        }

    private val notifiable = object : Notifiable {
        override fun notifications(): ArrayList<String> {
            return arrayListOf(
                    "chat_interruption",
                    "on_chat_end",
                    "upload_failed",
                    "on_clear_conversation"
            )
        }

        // Handling hops to the main thread; interruption and chat end pause the input, and
        // clearing the conversation also empties the field first.
        override fun onNotify(notification: Notification, dispatcher: DispatchContinuation) {
            Log.d("autocomplete", "Got notification for ${notification.notification}")
            runMain {
                when (notification.notification) {
                    "chat_interruption", "on_chat_end" -> {
                        this@ChatAutocompleteView.pause()
                    }
                    "on_clear_conversation" -> {
                        binding.inputView.setText("")
                        this@ChatAutocompleteView.pause()
                    }
                }
            }
        }
    }

    /**
     * The getter turns a null hint into an empty string. The setter writes only while the field
     * has no hint, so the first hint set wins.
     */
    private var hint: CharSequence
        get() {
            return binding.inputView.hint ?: ""
        }
        set(value) {
            if (binding.inputView.hint == null) {
                binding.inputView.hint = value
            }
        }

    /**
     * Always reports a new empty Rect; assigned values are discarded.
     */
    override var visibleRect: Rect
        get() {
            return Rect()
        }
        set(_) {
            // ignored, the visible rect is always empty
        }

    /**
     * Acts only on a real change. An explicit false for showFileUploadIcon skips the update, while
     * a null chatUIConfig still shows or hides the view, with a null icon.
     */
    override var isFileUploadEnabled: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            if (chatUIConfig?.showFileUploadIcon == false) {
                return@observable
            }
            updateUploadView(newValue, binding.inputFileUploadView, chatUIConfig?.fileUploadIcon)
        }
    }

    /**
     * Null whenever uiConfig is not a ChatInputUIConfig.
     */
    internal val chatUIConfig: ChatInputUIConfig? get() = uiConfig as? ChatInputUIConfig

    override var isMediaUploadEnabled: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            if (chatUIConfig?.showMediaUploadIcon == false) {
                return@observable
            }
            updateUploadView(newValue, binding.inputMediaUploadView, chatUIConfig?.mediaUploadIcon)
        }
    }

    /**
     * Matches the view by id to pick its localized content description. A click listener is added
     * only when none exists, so an existing one is not replaced; disabling removes it.
     */
    internal fun updateUploadView(enable: Boolean, uploadView: ImageView, icon: Drawable?) {
        uploadView.visibility(enable)
        uploadView.setImageDrawable(icon)
        when (uploadView.id) {
            binding.inputMediaUploadView.id -> {
                uploadView.contentDescription =
                    attachMediaButtonContentDescription.toLocalizedSpannable(activeComponentLanguage)
            }
            binding.inputFileUploadView.id -> {
                uploadView.contentDescription =
                    attachButtonContentDescription.toLocalizedSpannable(activeComponentLanguage)
            }
        }
        if (enable) {
            if (!uploadView.hasOnClickListeners()) {
                uploadView.setOnClickListener {
                    inputListener?.uploadTriggered()
                }
            }
        } else {
            uploadView.setOnClickListener(null)
        }
    }

    init {
        // Inflates the chat controls into the parent's inputViews container.
        chatViewBinding = ChatAutocompleteViewBinding.inflate(LayoutInflater.from(context), binding.inputViews as ViewGroup)

        isClickable = false
        setInputViewListeners()
        // Goes through the overridden setter, so the saved state belongs to the inner input field.
        isSaveEnabled = true
    }

    private fun setInputViewListeners() {
        val inputView = binding.inputView
        // Consumes every long press on the field.
        inputView.setOnLongClickListener { return@setOnLongClickListener true }
        inputView.requestFocus()
        inputView.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener handleEditorActions(actionId)
        }
        inputView.addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                handleTextChange(s.toString())
            }
        })
        // Makes the keyboard's action key SEND, which handleEditorActions acts on.
        inputView.imeOptions = EditorInfo.IME_ACTION_SEND
    }

    /**
     * Consumes only the SEND action by sending and hiding the keyboard; other actions return false
     * and keep their default handling.
     */
    private fun handleEditorActions(actionCode: Int): Boolean {
        if (actionCode == EditorInfo.IME_ACTION_SEND) {
            Log.d("autocomplete", "IME_ACTION_SEND received")
            sendMessage()
            context.hideKeyboard(this)
            return true
        }
        return false
    }

    private fun handleTextChange(text: String) {
        if (text.isBlank()) {
            handleBlankInput(text)
        } else {
            handleStateOnInput()
        }
    }

    private fun handleStateOnInput() {
        textExists = true // update send button (enabled accordingly)
        onInputStart(InputMethod.manuallyTyped) // input started
        // run is the Kotlin scope function here, not Runnable.run. Inside it, handler is the
        // View's handler: any pending timeout is removed and posted again, so onInputEnd fires
        // 3000 ms after the last non-blank change. With no handler, for example while detached,
        // nothing is scheduled.
        typingStoppedRunnable?.run {
            Log.v("autocomplete", "setting typing timeout")
            val handler = handler
            handler?.removeCallbacks(this)
            handler?.postDelayed(this, ChatAutocompleteView.TypingTimeout)
        }
    }

    /**
     * Whitespace-only text counts as blank. When endsWithNewLine reports true for it, clearText
     * empties the field.
     */
    private fun handleBlankInput(text: String) {
        textExists = false // update send button (disabled as well)
        onInputEnd()
        if (text.endsWithNewLine()) {
            clearText()
        }
    }

    /**
     * A successful upload allows sending even with no text. Text allows it only when no upload is
     * pending: "hi" with NONE gives true, "hi" with any status other than NONE or SUCCESS gives
     * false.
     */
    private fun updateSendButton() {
        enableSend(fileState == UploadStatus.SUCCESS || textExists && fileState == UploadStatus.NONE)
    }

    /**
     * Content descriptions and language are stored before initSendView, so a send component
     * created on this first call gets them.
     */
    override fun update(data: ChatInputData) {
        // Set providers
        setAutocomplete(data.autocompleteProvider)
        updateInputStates(data) // Input view hints

        // Set content descriptions
        attachButtonContentDescription = data.attachButtonContentDescription
        attachMediaButtonContentDescription = data.attachMediaButtonContentDescription
        sendButtonContentDescription = data.sendButtonContentDescription
        activeComponentLanguage = data.activeComponentLanguage

        // Initialize send view if first time
        initSendView()

        // Set file preview card provider
        observedFilePreview?.removeObserver(filePreviewObserver)
        // observeForever is not tied to a lifecycle, so the previous data is released here and in
        // clear(). LiveData delivers an already-set value to the observer at once.
        observedFilePreview = data.filePreviewCardData?.also { it.observeForever(filePreviewObserver) }
        isFileUploadEnabled = data.uploadFileEnabled
        isMediaUploadEnabled = data.uploadMediaEnabled
        // Goes through setEnabled, which also applies the Send or None state.
        isEnabled = data.inputEnabled
        setAutocompleteEnabled(data.autocompleteEnabled)
        // A null onSend keeps the previous callback.
        data.onSend?.let {
            onSend = it
        }

        if (!data.typingMonitoringEnabled) {
            // do not setup timeout if typing is disabled
            typingStoppedRunnable = null
            return
        }
        // The timeout runnable is created once and reused across updates.
        if (typingStoppedRunnable == null) {
            typingStoppedRunnable = Runnable {
                onInputEnd() // timeout is over, input ended
            }
        }
    }

    /**
     * A null or blank idle hint falls back to the string resource. Because the hint setter keeps
     * the first hint, a later update with "Other" after "Ask" leaves "Ask" in the field and writes
     * "Ask" back into data.inputHints.
     */
    private fun updateInputStates(data: ChatInputData) {
        hint = data.inputHints.idleHint?.takeIf { it.isNotBlank() }
                ?: context.resources.getString(R.string.type_message_here)
        data.inputHints.idleHint = hint.toString()
        // These calls write into InputCmpState.Idle, None and Send, which are referenced by name
        // rather than owned by this view. None reuses Idle's hint.
        InputCmpState.Idle.update(hint.toString(), data.autocompleteEnabled)
        InputCmpState.None.update(InputCmpState.Idle.inputHint, data.autocompleteEnabled)
        InputCmpState.Send.autocompleteEnabled = data.autocompleteEnabled
    }

    /**
     * Reapplies the upload icons and the send configuration before the parent refreshes its own
     * UI.
     */
    override fun updateUI() {
        chatUIConfig?.let {
            binding.inputFileUploadView.setImageDrawable(it.fileUploadIcon)
            binding.inputMediaUploadView.setImageDrawable(it.mediaUploadIcon)
            sendView?.setUIConfig(it.sendCmpUIConfig)
        }
        super.updateUI()
    }

    override val view: View
        get() {
            return this
        }

    override fun setSaveEnabled(enabled: Boolean) {
        binding.inputView.isSaveEnabled = enabled
    }

    override fun isSaveEnabled(): Boolean {
        return binding.inputView.isSaveEnabled
    }

    /**
     * The send component gets every state, even a repeated one. This view updates the field only
     * when the state changes or forceState is set. The field is enabled only in passive states,
     * and SEND is always OR'd into the IME options.
     */
    private fun applyState(state: InputCmpState, forceState: Boolean = false) {
        sendView?.applyState(state, forceState)
        if (this.state == state && !forceState) return
        this.state = state
        setAutocompleteEnabled(state.autocompleteEnabled)
        binding.inputView.let {
            it.isEnabled = InputCmpState.isPassiveState(state)
            it.imeOptions = state.imeOptions or EditorInfo.IME_ACTION_SEND
            it.hint = state.inputHint
        }
    }

    /**
     * Each non-null emission builds a fresh card, or null when there is no factory. Dismissing it
     * notifies the listener and sets the file model's status to NONE. fileState here is not
     * touched, so the send button follows only when the LiveData emits again.
     */
    private fun addFilePreviewCard(fileData: UploadableFile) {
        filePreviewCard = filePreviewCardCmpFactory?.create(context)?.apply {
            update(fileData)
        }
        filePreviewCard?.setOnDismissAction {
            inputListener?.uploadCanceled()
            fileData.status = UploadStatus.NONE
        }
    }

    /**
     * Builds the send component once. If the factory is still null it stays null and is tried
     * again on the next update. The data's send content description overrides the config's.
     */
    private fun initSendView() {
        if (sendView == null) {
            sendView = sendCmpFactory?.create(context)?.apply {
                chatUIConfig?.sendCmpUIConfig?.let { uiConfig ->
                    this.setUIConfig(SendUIConfig(context).also { config ->
                        config.sendImage = uiConfig.sendImage
                        config.sendText = uiConfig.sendText
                        config.textStyle = uiConfig.textStyle
                        config.altHint = uiConfig.altHint
                        config.sendContentDescription = sendButtonContentDescription ?: uiConfig.sendContentDescription
                        config.activeConfigLanguage = activeComponentLanguage
                    })
                }

                setOnStateChange { oldState ->

                    // Check for previous text
                    var newState = oldState

                    // When the send component falls back to Idle while the field still has text,
                    // Send is applied instead, and the returned value is the state actually used.
                    if (oldState == InputCmpState.Idle && inputContent().isNotBlank()) {
                        // Input has text, show send
                        newState = InputCmpState.Send
                    }
                    this@ChatAutocompleteView.applyState(newState)

                    newState
                }

                setSendClickListener {
                    sendMessage()
                }

                // The dispatcher is passed only at creation; later changes to noticeDispatcher do
                // not reach the send component.
                this.setNoticeDispatcher(this@ChatAutocompleteView.noticeDispatcher)
            }
        }
    }

    private fun sendMessage() {
        Log.d("ChatAutocompleteView", "send view was clicked")
        // The listener gets the text before it is cleared. onInputEnd runs before clearText, so
        // the blank-text callback that clearing triggers finds inputStarted false and does not
        // send a second inputEnded.
        inputListener?.sendTriggered(inputContent())
        onInputEnd() // The user clicked send
        clearText()
        binding.inputView.requestFocus()
    }

    private fun inputContent(): String {
        return binding.inputView.text.toString()
    }

    private fun clearText() {
        // Writes only when there is something to clear.
        if (text.isNotEmpty()) {
            text = ""
        }
    }

    override fun enable(enable: Boolean) {
        // Toggles visibility only; isEnabled is not changed.
        visibility(enable)
    }

    override fun pause() {
        sendView?.pause()
        onInputEnd()
    }

    override fun clear() {
        // onInputEnd runs while inputListener is still set, so a pending inputEnded still reaches
        // it before the listeners are dropped.
        sendView?.clear()
        onInputEnd()
        inputListener = null
        listener = null
        observedFilePreview?.removeObserver(filePreviewObserver)
        observedFilePreview = null
        super.clear()
        noticeDispatcher?.unregister(notifiable)
        noticeDispatcher = null
    }

    override val notifier: Notifiable
        get() {
            return notifiable
        }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.inputView.isEnabled = enabled
        // Only the text decides the state here: Send when enabled with text, otherwise None.
        applyPassiveState(enabled)
    }

    private fun applyPassiveState(enabled: Boolean) {
        applyState(if (enabled && text.isNotEmpty()) InputCmpState.Send else InputCmpState.None)
    }

    private fun enableSend(enable: Boolean) {
        // While disabled, changes in text or upload do not override the None state applied by
        // setEnabled.
        if (!isEnabled) return // Ignore state changes while disabled
        applyState(if (enable) InputCmpState.Send else InputCmpState.None)
    }


    /**
     * Cancels any pending typing timeout, and reports inputEnded only if input had started.
     */
    private fun onInputEnd() {
        typingStoppedRunnable?.let {
            handler?.removeCallbacks(it)
        }
        if (inputStarted) {
            Log.d("userTyping", "onInputEnd: passing inputEnd event")
            inputListener?.inputEnded()
            inputStarted = false // Reset this to have an observable change next time
        }

    }

    /**
     * The first call reports inputStarted; later calls before onInputEnd report only
     * inputSourceChanged.
     */
    private fun onInputStart(method: InputMethod) {
        if (!inputStarted) {
            Log.d("userTyping", "onInputStart: passing inputStart event, method = $method")
            inputListener?.inputStarted(method)
            inputStarted = true
        } else {
            inputListener?.inputSourceChanged(method)
        }

    }
}
