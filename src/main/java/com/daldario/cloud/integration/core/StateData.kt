/*
 * Holds a mutable chat state name and its payload.
 */
package com.daldario.cloud.integration.core

/**
 * A chat state's name and the data it carries. Renaming the state calls stateChanged with the old
 * and the new name.
 */
class StateData(state: String, val data: Any? = null) {

    var stateChanged: (String, String) -> Unit = { _, _ -> }

    var state: String = state
        set(value) {
            val previous = field
            field = value
            // Called even when the value is unchanged, e.g. setting "Ended" twice reports
            // ("Ended", "Ended").
            stateChanged(previous, value)
        }

    /**
     * Compares the current state, so renaming changes both equality and the hash.
     */
    override fun equals(other: Any?): Boolean = other is StateData && other.state == state && other.data == data

    override fun hashCode(): Int = 31 * state.hashCode() + (data?.hashCode() ?: 0)

    override fun toString(): String = "StateData[$state, $data]"
}
