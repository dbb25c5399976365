package com.daldario.cloud.ui.views.autocomplete

import com.daldario.cloud.core.model.ErrorListener

/**
 * Told of errors from the autocomplete suggestions.
 */
interface AutocompleteListener : ErrorListener
