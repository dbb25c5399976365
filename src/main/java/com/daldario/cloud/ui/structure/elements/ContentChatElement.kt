/*
 * Chat element that carries a ChatStatement plus a mutable integer status, and exposes them
 * through the StorableChatElement view (status, id, text, scope). Every constructor ends in the
 * superclass's (type, statement) constructor and keeps the status locally. The StorableChatElement
 * constructor rebuilds a statement from stored text, timestamp and scope, so elements can
 * round-trip through storage.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.ChatElementType
import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.SystemUtil

open class ContentChatElement : ChatElement, StorableChatElement {

    /**
     * -1 is the status used when no constructor supplies one.
     */
    private var currentStatus: Int = -1

    @Deprecated("Will be removed in future release")
    constructor(eType: Int) : super(eType)

    @Deprecated("Will be removed in future release")
    constructor(eType: Int, chatStatement: ChatStatement) : super(eType, chatStatement)

    /**
     * A two-argument call resolves to the constructor above, which also leaves the status at -1.
     */
    @Deprecated("Will be removed in future release")
    constructor(eType: Int, chatStatement: ChatStatement, status: Int = -1) : super(eType, chatStatement) {
        currentStatus = status
    }

    @Deprecated("Will be removed in future release")
    constructor(
        @ChatElementType eType: Int,
        chatElement: ContentChatElement,
    ) : this(
        eType,
        chatElement.chatStatement,
        chatElement.currentStatus
    )

    /**
     * Copies type, text, timestamp, scope and status from the stored form.
     */
    @Deprecated("Will be removed in future release")
    constructor(
        element: StorableChatElement
    ) : this(
        element.type,
        ChatStatement(
            content = element.text,
            timestamp = element.timestamp,
            scope = element.scope
        ),
        element.status
    )

    /**
     * The timestamp default is generated anew at each call; JvmOverloads gives Java callers
     * overloads that omit trailing defaulted arguments.
     */
    @JvmOverloads
    constructor(
        @ChatElementType eType: Int,
        content: String = "",
        scope: StatementScope,
        timestamp: Long = SystemUtil.generateTimestamp(),
        status: Int = -1
    ) : this(
        eType,
        ChatStatement(
            content = content,
            timestamp = timestamp,
            scope = scope
        ),
        status
    )

    @Deprecated("Will be removed in future release")
    override var scope: StatementScope
        get() = chatStatement.scope
        set(value) {
            // Writes through to the statement, so the statement's scope changes with it.
            chatStatement.scope = value
        }

    fun status(): Int = currentStatus

    @Deprecated("Will be removed in future release")
    fun setStatus(status: Int) {
        currentStatus = status
    }

    override val status: Int
        get() = currentStatus
    override val id: String?
        get() = eId

    override var text: String
        get() = content
        @Deprecated("Will be removed in future release")
        set(value) {
            content = value
        }
}
