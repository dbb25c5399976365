/*
 * A deprecated chat handler contract that also lets a UI register its delegate and its listeners
 * for chat elements and received chat elements.
 */
package com.daldario.cloud.ui.structure.handlers

import com.daldario.cloud.ui.structure.history.ChatElementListener

@Deprecated("Will be removed in future release")
interface ChatUIHandler: ChatHandler {
    fun setChatDelegate(callback: ChatDelegate)
    fun setChatElementListener(chatElementListener: ChatElementListener?)
    fun setChatElementReceivedListener(chatElementReceivedListener: ChatElementReceivedListener?)
}
