package com.daldario.cloud.core.utils

import com.daldario.cloud.core.model.StatementScope

/**
 * An event passed to an [EventListener]; [type] is the name it is handled under.
 */
open class Event @JvmOverloads constructor(
    val type: String,
    var scope: StatementScope = StatementScope.UnknownScope,
    val data: Any? = null,
    val postEvent: (() -> Unit)? = null
)
