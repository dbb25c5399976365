package com.daldario.cloud.core.model

/**
 * A system statement that may be removed once one of the named notifications arrives.
 */
class RemovableSystemStatement(
    var notifications: ArrayList<String>,
    content: String,
    scope: StatementScope,
    timestamp: Long
) : SystemStatement(content, timestamp, scope)
