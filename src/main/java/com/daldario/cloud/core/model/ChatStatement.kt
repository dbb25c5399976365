/*
 * Models the base chat message: editable text, a creation time in milliseconds from SystemUtil, a
 * scope, and a random UUID sId that OutgoingStatement may overwrite.
 */
package com.daldario.cloud.core.model

import com.daldario.cloud.core.utils.SystemUtil
import java.util.UUID

/**
 * Base of every chat message. Each statement gets a random local sId, which a transport id may
 * replace later.
 */
open class ChatStatement @JvmOverloads constructor(
    content: String = "",
    var timestamp: Long = SystemUtil.generateTimestamp(),
    var scope: StatementScope = StatementScope.UnknownScope
) {
    /**
     * The constructor's content is copied into this var and not kept on its own, so text can
     * change after creation.
     */
    var text: String = content

    var sId: String = UUID.randomUUID().toString()

    companion object {
        /**
         * A new empty statement on every read, so holders that write into it share nothing.
         */
        @JvmStatic
        val empty: ChatStatement
            get() = ChatStatement()
    }
}
