package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.core.utils.Notification

/**
 * Carries a [notification] to be dispatched to the UI's notifiables.
 */
class NotificationEvent(val notification: Notification, scope: StatementScope = StatementScope.UnknownScope) :
    Event("notification", scope, notification)
