/*
 * Contract for the send control: it takes its UI config, applies input states, passes state
 * changes through a callback, reports clicks, and can be paused or cleared.
 */
package com.daldario.cloud.ui.components

import com.daldario.cloud.core.utils.DispatchContinuation

/**
 * The send component of the chat input: it follows the input's state and reports send clicks.
 */
interface InputControllersHandler {
    fun setUIConfig(uiConfig: SendUIConfig?)
    fun applyState(state: InputCmpState, force: Boolean)
    fun setOnStateChange(onStateChange: (InputCmpState) -> InputCmpState)
    fun setSendClickListener(onClick: () -> Unit)
    fun setNoticeDispatcher(dispatcher: DispatchContinuation?)
    fun pause()
    fun clear()
}
