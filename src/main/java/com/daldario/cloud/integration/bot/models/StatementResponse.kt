/*
 * Extends IncomingStatement with bot-specific fields, each created empty or taken from the text.
 */
package com.daldario.cloud.integration.bot.models

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.integration.core.IncomingStatement

/**
 * A bot's answer: the [statement] text, the article it came from and its options.
 */
class StatementResponse(text: String, timestamp: Long, scope: StatementScope = StatementScope.UnknownScope) :
    IncomingStatement(text, timestamp, scope) {
    var articleId: String? = null
    /**
     * Starts equal to text but is a separate field, so changing one leaves the other unchanged.
     */
    var statement: String? = text
    var optionsHandler: ResponseOptionsHandler = ResponseOptionsHandler()
}
