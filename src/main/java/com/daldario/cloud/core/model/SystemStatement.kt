package com.daldario.cloud.core.model

import com.daldario.cloud.core.utils.SystemUtil

/**
 * A statement from the system rather than from the user or an agent.
 */
open class SystemStatement @JvmOverloads constructor(
    text: String,
    timestamp: Long = SystemUtil.generateTimestamp(),
    scope: StatementScope = StatementScope.UnknownScope
) : ChatStatement(text, timestamp, scope)
