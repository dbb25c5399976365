package com.daldario.cloud.core.model

/**
 * A system statement shown as a divider across the chat.
 */
class DividedSystemStatement(text: String) : SystemStatement(text)
