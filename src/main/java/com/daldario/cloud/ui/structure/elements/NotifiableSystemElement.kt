/*
 * System chat element, typed SystemMessageElement by default, that also implements Notifiable so
 * it can be handed notifications along with a dispatch continuation.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.utils.DispatchContinuation
import com.daldario.cloud.core.utils.Notifiable
import com.daldario.cloud.core.utils.Notification

@Deprecated("Will be removed in future release")
open class NotifiableSystemElement(
    eType: Int = SystemMessageElement,
    chatStatement: ChatStatement
) : SystemChatElement(eType, chatStatement), Notifiable {

    override fun onNotify(notification: Notification, dispatcher: DispatchContinuation) {
    }
}
