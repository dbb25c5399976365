/*
 * The pair and each part are nullable, so every consumer must check each before use.
 */
package com.daldario.cloud.ui.structure.handlers

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider

/**
 * Gives the handler the provider of the chat's view models and the owner whose lifecycle they
 * are observed with.
 */
interface ViewModelSupplier {
    val viewModelProvider: Pair<ViewModelProvider?, LifecycleOwner?>?
}
