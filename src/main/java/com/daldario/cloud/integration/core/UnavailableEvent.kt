package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.Event

/**
 * Tells that the chat is not [available] for [reason]; [message] is the text to show.
 */
class UnavailableEvent(val available: Boolean, val reason: String, scope: StatementScope, val message: String) :
    Event("unavailable", scope, reason)
