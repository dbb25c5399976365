/*
 * Announces a chat state change as an Event of type "state".
 */
package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.Event

/**
 * Tells that the chat entered [state]; [data] carries what the state brings along.
 */
open class StateEvent(val state: String, scope: StatementScope = StatementScope.UnknownScope, data: Any? = null, postEvent: (() -> Unit)? = null) :
    Event("state", scope, data, postEvent) {
    /**
     * Lets callers give data without a scope, which then defaults to UnknownScope.
     */
    constructor(state: String, data: Any?, postEvent: (() -> Unit)? = null) : this(state, StatementScope.UnknownScope, data, postEvent)
}
