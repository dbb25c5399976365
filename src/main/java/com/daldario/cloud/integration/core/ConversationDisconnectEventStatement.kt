package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.StatementScope

/**
 * Marks where the agent ended the conversation.
 */
class ConversationDisconnectEventStatement(timestamp: Long, scope: StatementScope) : ChatStatement("", timestamp, scope)
