package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.core.utils.NRError

/**
 * Carries an [error] to the listener.
 */
class ErrorEvent(val error: NRError, scope: StatementScope = StatementScope.UnknownScope) : Event("error", scope, error)
