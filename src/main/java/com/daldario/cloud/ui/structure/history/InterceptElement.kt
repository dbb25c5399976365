/*
 * The default returns false, so every element is kept; override it only to filter.
 */
package com.daldario.cloud.ui.structure.history

import com.daldario.cloud.ui.structure.elements.ChatElement

/**
 * Lets the host keep an element out of the chat: returning true intercepts it.
 */
interface InterceptElement {
    fun intercept(element: ChatElement): Boolean = false
}
