package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.QuickReplyOption

/**
 * Only the constructor is deprecated. Type 13, over the quick-reply statement itself.
 */
class QuickReplyChatElement @Deprecated(message = "Will be removed in future release")
constructor(
        statement: ChatStatement, val quickReplies: MutableList<QuickReplyOption>) :
        IncomingChatElement(QuickRepliesElement, statement)
