/*
 * Wraps one page of loaded history statements, kept in the order given, with a flag telling
 * whether older pages remain.
 */
package com.daldario.cloud.integration.core.history

import com.daldario.cloud.core.model.ChatStatement

/**
 * A page of history. postRequestWillPerformChatStart is true while older history remains, which
 * readers see as hasMore.
 */
class ChatDataResponse(history: List<ChatStatement>, val postRequestWillPerformChatStart: Boolean) {
    val statements: List<ChatStatement> = history

    val hasMore: Boolean get() = postRequestWillPerformChatStart
}
