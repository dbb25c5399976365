/*
 * Outgoing chat element defaulting to type OutgoingElement and status -1. Its convenience
 * constructor wraps the given content, scope and timestamp in an OutgoingStatement.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.ChatElementType
import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.SystemUtil
import com.daldario.cloud.integration.core.OutgoingStatement

@Deprecated("Will be removed in future release")
open class LocalChatElement(
    @ChatElementType
    eType: Int = OutgoingElement, chatStatement: ChatStatement, status: Int = -1
) : ContentChatElement(eType, chatStatement, status), OutgoingElementModel {

    @JvmOverloads
    constructor(
        content: String,
        scope: StatementScope = StatementScope.UnknownScope,
        timestamp: Long = SystemUtil.generateTimestamp(),
        status: Int = -1,
        @ChatElementType
        eType: Int = OutgoingElement
    ) : this(
        chatStatement = OutgoingStatement(content, timestamp, scope),
        status = status,
        eType = eType
    )

    /**
     * Delegates to the inherited element type.
     */
    override val elemType: Int
        get() = super.elemType
}
