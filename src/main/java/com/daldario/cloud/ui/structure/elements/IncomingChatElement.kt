/*
 * Content element for received messages, defaulting to type IncomingElement and reporting its
 * element type as its own type.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.StatementScope

open class IncomingChatElement : ContentChatElement, IncomingElementModel {

    @Suppress("UNUSED")
    @Deprecated("Will be removed in future release")
    constructor(eType: Int = IncomingElement, scope: StatementScope) :
            super(eType, scope = scope)

    @Deprecated("Will be removed in future release")
    constructor(eType: Int = IncomingElement, chatStatement: ChatStatement) :
            super(eType, chatStatement, 99)

    @Deprecated("Will be removed in future release")
    override val elemType: Int
        get() = type
}
