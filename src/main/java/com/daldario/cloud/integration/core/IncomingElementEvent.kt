package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.ChatStatement

/**
 * A user action on an element shown in the chat; [statement] is the element's statement.
 */
class IncomingElementEvent(val statement: ChatStatement, action: String, data: Any?) :
    UserEvent(action, statement.scope, data)
