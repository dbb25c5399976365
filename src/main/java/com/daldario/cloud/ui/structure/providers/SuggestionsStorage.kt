/*
 * Caches suggestion lists by phrase in a concurrent map; clear and get share one lock, while store
 * and isEmpty use the map without it.
 */
package com.daldario.cloud.ui.structure.providers

import android.text.Spannable
import java.util.concurrent.ConcurrentHashMap

/**
 * Basic storage to store results of suggestion production
 * based on [ConcurrentHashMap].
 */
@Deprecated(message = "Will be removed in future release")
class SuggestionsStorage : Storage {

    private val map = ConcurrentHashMap<String, List<Spannable>>()
    private val syncAid = Object()

    override fun store(phrase: String, suggestions: List<Spannable>) {
        // A later store of the same phrase replaces the earlier list.
        map[phrase] = suggestions
    }

    override fun clear() = synchronized(syncAid) {
        map.clear()
    }

    override fun get(phrase: String): List<Spannable>? = synchronized(syncAid) {
        map[phrase]
    }

    override fun isEmpty(): Boolean = map.size == 0
}
