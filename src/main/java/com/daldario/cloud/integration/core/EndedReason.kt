package com.daldario.cloud.integration.core

/**
 * Why a chat was closed or ended; the data of the Closed, Ending and Ended states.
 */
enum class EndedReason { Operator, ConversationCleared, Visitor, Disconnected, SessionLimitReached, Logout }
