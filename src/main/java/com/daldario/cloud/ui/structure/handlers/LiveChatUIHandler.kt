package com.daldario.cloud.ui.structure.handlers

import android.content.Context
import android.util.Log
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.core.utils.runMain
import com.daldario.cloud.integration.core.ChatListener
import com.daldario.cloud.integration.core.ErrorEvent
import com.daldario.cloud.integration.core.StateEvent
import com.daldario.cloud.ui.components.ChatbarData
import com.daldario.cloud.ui.views.autocomplete.ChatInputData

abstract class LiveChatUIHandler(context: Context): BaseChatUIHandler(context), ChatListener {

    val TAG = this::class.simpleName

    /**
     * Evaluated once, on first use. The "chatbar" flag is read only then, and a null answer counts
     * as disabled.
     */
    protected val onChatbarDataChanged: ((ChatbarData?) -> Unit)? by lazy{
        if(isEnabled("chatbar") == true) ::updateChatbar else null
    }

    /**
     *  Check if we are in pending state
     *
     *  @return true if we are in pending state
     */
    protected fun isPending(): Boolean{
        // Only the latest state is kept under "StateEvent", so this checks the most recent state.
        return stateStorage.matchesAny("StateEvent", "Pending_Acceptance", "In_Queue")
    }

    /**
     *  Retrieves the branding value associated with the specified key.
     *  The default value is the string resource named after the key, with '#' replaced by '_'.
     *
     *  @param brandingKey The key for the branding value.
     *  @return The branding value as a [String].
     */
    protected fun getBranding(brandingKey: String): String {
        // For example, key "queue#title" defaults to the resource named "R.string.queue_title".
        return getBranding(brandingKey, getString("R.string.${brandingKey.replace("#", "_")}"))
    }

    /**
     * The state is recorded before dispatch, so isPending reflects it even before the listener
     * runs.
     */
    override fun passStateEvent(state: String, data: Any?) {
        stateStorage.add("StateEvent", state)
        super.passStateEvent(state, data)
    }

    override fun passStateEvent(event: StateEvent) {
        stateStorage.add("StateEvent", event.state)
        super.passStateEvent(event)
    }

    protected fun updateChatbar(chatbarData: ChatbarData?) {
        // Null data does nothing; the chat bar is not removed here.
        chatDelegate?.takeIf{chatbarData != null}?.let { delegate ->
            delegate.runMain {
                it.updateCmp("chatBarCmp", chatbarData)
            }
        }

    }

    protected open fun clearChatUI() {
        chatDelegate?.let { delegate ->
           delegate.runMain {
               it.removeCmp("chatBarCmp", false)
           }
        }
    }

    protected fun waiting(isWaiting: Boolean) {
        chatDelegate?.let { delegate ->
            delegate.runMain(dispatcher = coroutineDispatcher) {
                if (isWaiting) {
                    it.updateCmp("LoadingCmp")
                } else {
                    it.removeCmp("LoadingCmp")
                }
            }
        }
    }

    override fun isLiveChat(): Boolean {
        return true
    }

    /**
     * With the default argument, a new ChatbarData is stored when none exists. Passing null stores
     * nothing and may return null.
     */
    protected open fun getStoredChatbarData(chatbarData: ChatbarData? = ChatbarData()): ChatbarData? {
        return stateStorage.get("ChatbarData", chatbarData)
    }

    /**
     * Chat input is re-enabled on every resume. The stored chatbar data (a new one is stored on the
     * first resume) is reapplied only if the chatbar feature is enabled.
     */
    override fun onResume() {
        super.onResume()
        enableChatInput(true, ChatInputData())
        onChatbarDataChanged?.let{
            it(getStoredChatbarData())
        }
    }

    override fun destruct() {
        Log.d("LiveChatUIHandler", ":destruct")
        super.destruct()
    }

    override fun onError(error: NRError) {
        passEvent(ErrorEvent(error = error))
    }

}
