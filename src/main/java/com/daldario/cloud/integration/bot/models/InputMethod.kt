/*
 * Tracks how input text was entered.
 */
package com.daldario.cloud.integration.bot.models

/**
 * How the user produced the text being sent. Methods combine: adding a different method to one
 * already used gives [mixed].
 */
enum class InputMethod {
    None, manuallyTyped, autocomplete, mixed;

    /**
     * e.g. None + autocomplete gives autocomplete, manuallyTyped + autocomplete gives mixed, and
     * mixed plus anything but None stays mixed.
     */
    operator fun plus(other: InputMethod): InputMethod = when {
        this == None || this == other -> other
        other == None -> this
        else -> mixed
    }

    fun toInputSource(): String = name
}
