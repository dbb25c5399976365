package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.SystemUtil

/**
 * class which represents elements indicating the state of interactions between the user and the client environment
 *
 */
@Deprecated(message = "Will be removed in future release")
open class SystemChatElement(type: Int = SystemMessageElement, statement: ChatStatement) : LocalChatElement(type, statement), SystemMessageElementModel {

    /**
     * Keeps the default type 4 and wraps the content in a plain ChatStatement. The timestamp is
     * generated at call time unless given.
     */
    constructor(content: String, scope: StatementScope, timestamp: Long = SystemUtil.generateTimestamp()) : this(statement = ChatStatement(content, timestamp, scope))
}
