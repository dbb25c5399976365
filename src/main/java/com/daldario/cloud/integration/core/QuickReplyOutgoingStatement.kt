package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.QuickReplyOption
import com.daldario.cloud.core.model.StatementScope

/**
 * The quick reply the user picked; its text is the option's text.
 */
class QuickReplyOutgoingStatement @JvmOverloads constructor(
    val quickReplyOption: QuickReplyOption,
    scope: StatementScope = StatementScope.UnknownScope,
    inputSource: String? = null
) : OutgoingStatement(quickReplyOption.text, scope, inputSource)
