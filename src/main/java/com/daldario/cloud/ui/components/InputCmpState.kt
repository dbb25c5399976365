/*
 * Chat input states, each with the keyboard action it requests, plus a hint and an autocomplete
 * flag that update sets.
 */
package com.daldario.cloud.ui.components

import android.view.inputmethod.EditorInfo

/**
 * The states of the chat input: nothing to send, idle, or text ready to send; each with the hint,
 * the autocomplete setting and the IME options the input field takes in it.
 */
enum class InputCmpState(val imeOptions: Int) {
    None(EditorInfo.IME_ACTION_UNSPECIFIED),
    Idle(EditorInfo.IME_ACTION_UNSPECIFIED),
    Send(EditorInfo.IME_ACTION_SEND);

    /**
     * These values live on the enum constant, so a value set through update is seen by every use
     * of that state.
     */
    var inputHint: CharSequence? = null
        private set
    var autocompleteEnabled: Boolean = true

    fun update(hint: CharSequence?, autocompleteEnabled: Boolean) {
        inputHint = hint
        this.autocompleteEnabled = autocompleteEnabled
    }

    companion object {
        /**
         * The states in which the user may type.
         */
        fun isPassiveState(state: InputCmpState): Boolean = state in listOf(None, Idle, Send)
    }
}
