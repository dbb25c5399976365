/*
 * Base model for each item in the chat message list. Its id, timestamp and text are read from and
 * written to a backing ChatStatement, so replacing that statement changes what they all return.
 * The companion packs an element type and a statement scope into one integer and unpacks it again.
 * It also holds the integer type codes and turns statements into elements through
 * ChatElementFactory. Every constructor ends up in the (type, scope) constructor.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.StatementScope
import kotlin.math.abs

/**
 * Single model for each view on the message list
 */
abstract class ChatElement : ElementModel {

    @Deprecated("Will be removed in a future release")
    open var chatStatement: ChatStatement = ChatStatement.empty
    /**
     * Set by ChatElementFactory from its own flag when the element is created.
     */
    internal var markdownEnabled = false

    /**
     * Determines if this element can be intercepted.
     */
    @Deprecated("Will be removed in a future release")
    @Transient
    internal var interceptable = true

    /**
     * The getter is exposed to Java as elementType().
     */
    @Deprecated("Will be removed in future release")
    @get:JvmName("elementType")
    var type: @ChatElementType Int = UndefinedElement

    @Deprecated("Will be removed in a future release")
    @Transient
    open var scope: StatementScope = StatementScope.UnknownScope

    /**
     * Delegates to the (type, scope) constructor with UnknownScope, then sets the scope given
     * here. Content and timestamp are written into whatever statement is current at that point.
     */
    @Deprecated("Will be removed in a future release")
    constructor(type: Int, content: String, scope: StatementScope, timestamp: Long) : this(type) {
        this.content = content
        this.timestamp = timestamp
        this.scope = scope
    }

    @Deprecated("Will be removed in a future release")
    constructor(type: Int, statement: ChatStatement) : this(type) {
        // Replaces the backing statement after the type is set, so eId, timestamp and text then
        // read from the given statement.
        chatStatement = statement
    }

    @Deprecated("Will be removed in a future release")
    constructor(type: Int, scope: StatementScope = StatementScope.UnknownScope) {
        this.type = type
        this.scope = scope
    }

    open var eId: String
        get() = chatStatement.sId
        @Deprecated("Will be removed in a future release")
        set(value) {
            chatStatement.sId = value
        }

    var timestamp: Long
        @JvmName("timestamp")
        get() = chatStatement.timestamp
        @Deprecated("Will be removed in a future release")
        set(value) {
            chatStatement.timestamp = value
        }

    @Deprecated("Will be removed in a future release")
    open var content: String
        get() = chatStatement.text
        set(value) {
            chatStatement.text = value
        }

    open var text: String
        get() = chatStatement.text
        @Deprecated("Will be removed in a future release")
        set(value) {
            chatStatement.text = value
        }

    /**
     * Combines type and scope as type * 100 + scope ordinal; for example, IncomingElement (2) with
     * a scope of ordinal 1 gives 201.
     */
    fun elementValue(): Int = calcElementValue()

    @Deprecated("Will be removed in a future release")
    open val isRemovable: Boolean
        get() = (this as? StorableChatElement)?.isStorageReady()?.not() ?: true

    @Deprecated("Will be removed in a future release")
    override val elemTimestamp: Long
        get() = timestamp

    @Deprecated("Will be removed in a future release")
    override val elemContent: String
        get() = content

    @Deprecated("Will be removed in a future release")
    override val elemScope: StatementScope
        get() = scope

    @Deprecated("Will be removed in a future release")
    override val elemType: Int
        get() = type

    companion object {
        @Deprecated("Will be removed in future release")
        @Retention(AnnotationRetention.SOURCE)
        @Target(
            AnnotationTarget.VALUE_PARAMETER,
            AnnotationTarget.TYPE_PARAMETER,
            AnnotationTarget.TYPE,
            AnnotationTarget.LOCAL_VARIABLE,
            AnnotationTarget.FIELD,
            AnnotationTarget.FUNCTION,
            AnnotationTarget.PROPERTY
        )
        /**
         * Has source retention only, so it marks Int values as type codes without reaching the
         * compiled output.
         */
        annotation class ChatElementType

        @Deprecated("Will be removed in a future release")
        fun ChatElement.calcElementValue(): Int {
            // Type sits in the hundreds and the scope ordinal in the units. For UndefinedElement
            // (-1) the result is negative: -100 plus the ordinal.
            return type * 100 + scope.ordinal
        }

        @JvmStatic
        @Deprecated("Will be removed in a future release")
        fun valueToType(elementValue: Int): @ChatElementType Int {
            // Uses integer division, so the scope part is dropped: 201 / 100 gives 2.
            return elementValue / 100
        }

        @JvmStatic
        @Deprecated("Will be removed in a future release")
        fun valueToScope(elementValue: Int): StatementScope {
            // Uses the last decimal digit of the absolute value as the scope ordinal; 201 gives
            // ordinal 1. A digit with no matching entry falls back to UnknownScope.
            return StatementScope.entries.getOrNull(abs(elementValue) % 10) ?: StatementScope.UnknownScope
        }

        /**
         * Conversion is delegated to ChatElementFactory.create, which also applies the markdown
         * flag.
         */
        internal fun <T : ChatStatement> T.toElement(): ContentChatElement =
            ChatElementFactory.create(this)

        @Deprecated("Will be removed in future release")
        const val UndefinedElement: @ChatElementType Int = -1
        @Deprecated("Will be removed in future release")
        const val DatestampElement: @ChatElementType Int = 0
        @Deprecated("Will be removed in future release")
        const val OutgoingElement: @ChatElementType Int = 1
        @Deprecated("Will be removed in future release")
        const val IncomingElement: @ChatElementType Int = 2
        @Deprecated("Will be removed in future release")
        const val SystemMessageElement: @ChatElementType Int = 4
        @Deprecated("Will be removed in future release")
        const val QuickOptionsElement: @ChatElementType Int = 6
        @Deprecated("Will be removed in future release")
        const val DividedSystemMessageElement: @ChatElementType Int = 7
        @Deprecated("Will be removed in future release")
        const val RemovableSystemMessageElement: @ChatElementType Int = 8
        @Deprecated("Will be removed in future release")
        const val IncomingImageAttachmentElement: @ChatElementType Int = 10
        @Deprecated("Will be removed in future release")
        const val IncomingVideoAttachmentElement: @ChatElementType Int = 11
        @Deprecated("Will be removed in future release")
        const val IncomingFileAttachmentElement: @ChatElementType Int = 12
        @Deprecated("Will be removed in future release")
        const val QuickRepliesElement: @ChatElementType Int = 13
        @Deprecated("Will be removed in future release")
        const val OutgoingImageAttachmentElement: @ChatElementType Int = 14
        @Deprecated("Will be removed in future release")
        const val OutgoingVideoAttachmentElement: @ChatElementType Int = 15
        @Deprecated("Will be removed in future release")
        const val OutgoingFileAttachmentElement: @ChatElementType Int = 16
        /**
         * The only type code here not marked deprecated.
         */
        const val CarouselElement: @ChatElementType Int = 17
    }
}
