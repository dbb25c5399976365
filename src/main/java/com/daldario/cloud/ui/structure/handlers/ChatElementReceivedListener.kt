/*
 * Callback for received chat elements; its default does nothing.
 */
package com.daldario.cloud.ui.structure.handlers

import com.daldario.cloud.ui.structure.elements.ChatElement

interface ChatElementReceivedListener {
    fun onChatElementReceived(chatElement: ChatElement){}
}
