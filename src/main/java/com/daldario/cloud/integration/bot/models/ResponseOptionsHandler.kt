/*
 * Holds the two option lists that a bot response carries.
 */
package com.daldario.cloud.integration.bot.models

/**
 * The options of a bot response: persistent ones shown in the bubble, quick ones shown below it.
 */
class ResponseOptionsHandler {
    var persistentOptions: MutableList<QuickOption> = mutableListOf()
    var quickOptions: MutableList<QuickOption> = mutableListOf()

    fun hasPersistentOptions(): Boolean = persistentOptions.isNotEmpty()

    fun hasInlineOptions(): Boolean = quickOptions.isNotEmpty()

    /**
     * Replaces the quick options instead of adding to them; null clears them, and the list is
     * copied so later changes to options do not leak in.
     */
    fun withQuickOptions(options: List<QuickOption>?): ResponseOptionsHandler = apply {
        quickOptions = options?.toMutableList() ?: mutableListOf()
    }
}
