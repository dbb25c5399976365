/*
 * A deprecated contract for putting elements into the chat; statement overloads convert to
 * elements and go through the element paths, and intercept is the one filter.
 */
package com.daldario.cloud.ui.structure.handlers

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.toElement
import com.daldario.cloud.ui.structure.elements.ContentChatElement

/**
 * Puts elements into the chat: injects, updates and stores them, and lets an interceptor keep
 * some out.
 */
@Deprecated("Will be removed in future release")
interface ChatElementHandler {

    /**
     * Runs [preInject] and gives the element to inject, or null when [intercept] keeps it out.
     */
    fun injectElement(element: ChatElement, preInject: (() -> Unit)? = null): ChatElement? {
        // preInject runs before the intercept decision, so it runs even for elements that are then
        // kept out.
        preInject?.invoke()
        // Returns null when intercept returns true; with the default intercept every element
        // passes.
        return element.takeUnless { intercept(it) }
    }

    /**
     * Converts the statement, then takes the same path without a preInject step.
     */
    fun injectElement(statement: ChatStatement): ChatElement? = injectElement(statement.toElement())

    /**
     * Override to filter; the default keeps nothing out.
     */
    fun intercept(element: ChatElement): Boolean = false

    /**
     * The statement overload below ends here, but only when its element is a ContentChatElement;
     * other kinds are ignored.
     */
    fun updateStatus(chatElement: ContentChatElement, status: Int)

    /**
     * Updates the status of the element shown for [statement].
     */
    fun updateStatus(statement: ChatStatement, status: Int) {
        (statement.toElement() as? ContentChatElement)?.let { updateStatus(it, status) }
    }

    /**
     * chatElement defaults to null.
     */
    fun updateElement(id: String, chatElement: ChatElement? = null)

    fun updateWithStatement(id: String, chatStatement: ChatStatement)

    fun storeElement(element: ChatElement)
}
