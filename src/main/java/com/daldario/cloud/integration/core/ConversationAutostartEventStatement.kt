package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.StatementScope

/**
 * Marks where the conversation was started automatically.
 */
class ConversationAutostartEventStatement(timestamp: Long, scope: StatementScope) : ChatStatement("", timestamp, scope)
