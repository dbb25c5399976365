/*
 * System chat element whose type defaults to DividedSystemMessageElement; the secondary
 * constructor builds its ChatStatement from content, scope and a timestamp that defaults to a
 * freshly generated one.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.SystemUtil

@Deprecated("Will be removed in future release")
open class DividedSystemChatElement(
    eType: Int = DividedSystemMessageElement, chatStatement: ChatStatement
) : SystemChatElement(eType, chatStatement) {

    constructor(content: String, scope: StatementScope, timestamp: Long = SystemUtil.generateTimestamp()) :
            this(chatStatement = ChatStatement(content, timestamp, scope))

}
