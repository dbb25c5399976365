/*
 * Builds user statements: a transport id may replace the random sId, and the statement records how
 * the user entered it.
 */
package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.SystemUtil

/**
 * A statement from the user. A null id keeps the generated local sId.
 */
open class OutgoingStatement @JvmOverloads constructor(
    text: String,
    timestamp: Long = SystemUtil.generateTimestamp(),
    scope: StatementScope = StatementScope.UnknownScope,
    id: String? = null
) : ChatStatement(text, timestamp, scope) {

    /** How the user gave the statement, e.g. typed or picked. */
    var inputSource: String? = null

    init {
        // Runs after ChatStatement has set a random sId, so a given id replaces it.
        id?.let { sId = it }
    }

    /**
     * Stamps the current time; no id can be given here, so sId stays random.
     */
    constructor(text: String, scope: StatementScope, inputSource: String? = null) : this(text, SystemUtil.generateTimestamp(), scope) {
        this.inputSource = inputSource
    }
}
