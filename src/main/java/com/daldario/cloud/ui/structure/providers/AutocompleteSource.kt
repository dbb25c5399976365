/*
 * Asynchronous: results arrive through onReady instead of being returned.
 */
package com.daldario.cloud.ui.structure.providers

/**
 * Produces the suggestions for a phrase and hands them to [onReady].
 */
interface AutocompleteSource {
    fun produce(phrase: String, onReady: (AutocompleteResults) -> Unit)
}
