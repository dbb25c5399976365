/*
 * An incoming statement carrying selectable quick reply options. The non-deprecated constructor
 * sets the scope to StatementScope.UnknownScope.
 */
package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.QuickReplyOption
import com.daldario.cloud.core.model.StatementScope

class QuickReplyIncomingStatement @Deprecated(message = "Will be removed in a future release") constructor(text: String, timestamp: Long, scope: StatementScope, val quickReplies: List<QuickReplyOption>): IncomingStatement(text, timestamp, scope) {
    constructor(text: String, timestamp: Long, quickReplies: List<QuickReplyOption>) : this(text, timestamp, StatementScope.UnknownScope, quickReplies)

    /**
     * Rebuilt on each read, so it follows the options' current text values.
     */
    val quickReplyTexts : List<String> get() = quickReplies.map { it.text }
}
