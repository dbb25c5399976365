package com.daldario.cloud.ui.structure.providers

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 *  The object to create new item suggestions based on entered one.
 *  Produces [AutocompleteResults]:
 *  if [source] in not defined will return empty list,
 *  otherwise will return suggestions from [source]
 */
@Deprecated(message = "Will be removed in future release")
class AutocompleteProvider(
    private var storage: Storage = SuggestionsStorage(),
    var source: AutocompleteSource? = null
) : AutocompleteSource {

    internal var paused = false
    val scope: CoroutineScope = MainScope()

    /**
     * While paused, onReady is never called, so the caller gets no reply at all.
     */
    override fun produce(phrase: String, onReady: (AutocompleteResults) -> Unit) {
        Log.d("AutocompleteProvider", "got requests for autocomplete for $phrase")
        // while paused no new suggestions are produced
        if (paused) return
        // An empty phrase is answered at once with an empty list, skipping storage and source.
        if (phrase.length == 0) {
            onReady(AutocompleteResults(phrase, mutableListOf()))
            return
        }
        storage.get(phrase)?.let { data ->
            Log.d("AutocompleteProvider", "found [phrase: $phrase] in storage")
            onReady(AutocompleteResults(phrase, data))
        } ?: run {
            Log.d("AutocompleteProvider", "[phrase: $phrase], not in storage, fetching from source")
            // Only error-free, non-empty results are cached, but onReady always gets the raw
            // results, error included.
            source?.produce(phrase) { results ->
                val data = results.data
                    .takeIf { results.error == null }
                    ?.takeIf { !it.isNullOrEmpty() }

                data?.let {
                    storage.store(phrase, data)
                }

                // Delivered through MainScope, so onReady runs on the main thread.
                scope.launch {
                    onReady(results)
                }
            } ?: onReady(
                AutocompleteResults(phrase, mutableListOf())
            )
        }
    }

    /**
     * Until a new source is set, every uncached phrase gets an empty list.
     */
    fun clear() {
        storage.clear()
        source = null
    }
}
