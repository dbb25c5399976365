/*
 * A deprecated string-keyed map of state values. get falls back to a default and stores it, and
 * matchesAny checks whether a stored value equals any candidate.
 */
package com.daldario.cloud.ui.structure.handlers

@Deprecated("Will be removed in future release")
class StateStorage {

    private val storage = mutableMapOf<String, Any>()

    fun add(key: String, value: Any) {
        storage[key] = value
    }

    /**
     * For a missing key, a non-null default is stored and returned, so later calls see it; with no
     * default, null is returned.
     */
    fun <T> get(key: String, obj: T? = null): T? {
        return when {
            storage[key] == null -> {
                if (obj != null) {
                    storage[key] = obj
                }
                obj
            }
            else -> storage[key] as T
        }
    }

    fun clear() {
        storage.clear()
    }

    fun remove(key: String) {
        storage.remove(key)
    }

    fun matchesAny(key: String, vararg others: Any): Boolean {
        return storage[key]?.let {
            return others.contains(it)
        } ?: false
    }

}
