package com.daldario.cloud.core.model

/**
 * One quick reply the user may pick: its shown text, the payload sent back and its type.
 */
class QuickReplyOption(val text: String, val payload: String, val type: String)
