/*
 * Removes expired entries from the LRU cache and returns the same cache, so its caller can use the
 * result directly.
 */
@file:JvmName("DataManagerKt")

package com.daldario.cloud.core.utils.data

import android.util.Log
import android.util.LruCache

/**
 * Clears DataManager's cache LRUCache from expired items
 */
internal fun LruCache<String, CacheableData>.clearExpired(now: Long): LruCache<String, CacheableData> {
    Log.v(DataManager.TAG, "starting clearExpired ..")
    val map = LinkedHashMap<String, CacheableData>()
    // Works on a snapshot, so removing entries cannot disturb the iteration.
    snapshot().forEach {
        if (it.value.isExpired(now)) {
            map[it.key] = it.value
        }
    }
    map.forEach {
        Log.d(DataManager.TAG, "clearExpired: removing = ${it.key}")
        remove(it.key)
    }
    return this
}
