/*
 * Tracks a chat's current state name inside a StateData and reports each transition through a
 * callback. onStateChanged receives the previous name, the next name and the current StateData's
 * data, while incNextState maps the current name to the next one.
 */
package com.daldario.cloud.integration.core

import kotlin.properties.Delegates

@Deprecated(message = "Will be removed in a future release")
class ChatState(
    state: StateData = StateData("Idle"),
    incNextState: (String) -> String = { currState -> currState },
    onStateChanged: (String, String, Any?) -> Unit = { _, _, _ -> }
){
    // Reads chatState when called, so the data passed comes from whichever StateData is current at
    // that moment.
    var stateChanged: (prev: String, next: String) -> Unit = { prev, next -> onStateChanged(prev, next, chatState.data) }

    init {
        // Hands the first StateData the callback, since the observable delegate below only does
        // this for later assignments.
        state.stateChanged = stateChanged
    }

    // Assigning a whole new StateData hands it the callback, then calls stateChanged with the old
    // and new state names.
    var chatState : StateData by Delegates.observable(state) { _, old, new ->
        new.stateChanged = stateChanged
        stateChanged.invoke(old.state, new.state)
    }

    private val incToNextState: (String) -> String = incNextState

    // Returns the computed next name without changing the state, unlike inc.
    fun incNextState(): String {
        return incToNextState(chatState.state);
    }

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is String -> chatState.state == other
            is ChatState -> chatState.equals(other.chatState)
            else -> false
        }
    }

    fun set(state: String) {
        chatState.state = state;
    }

    fun set(state: StateData) {
        chatState = state;
    }

    fun contains(state: String): Boolean {
        return chatState.state == state
    }

    operator fun inc() : ChatState {
        chatState.state = incToNextState(chatState.state)
        return this
    }

    override fun hashCode(): Int {
        return chatState.hashCode()
    }

    override fun toString(): String {
        return chatState.state
    }
}
