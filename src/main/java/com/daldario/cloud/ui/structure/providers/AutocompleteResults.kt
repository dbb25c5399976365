package com.daldario.cloud.ui.structure.providers

import android.text.Spannable
import com.daldario.cloud.core.utils.DataStructure
import com.daldario.cloud.core.utils.NRError

/**
 *  The data to pass suggestions as a result of production
 *
 *  @param query the query by which suggestions were made up.
 *  @param results result of produce function.
 *  @param error error that produce function can return.
 */
@Deprecated(message = "Will be removed in future release")
class AutocompleteResults(
        val query: String,
        results: List<Spannable>,
        error: NRError? = null
) : DataStructure<List<Spannable>>(results, error)
