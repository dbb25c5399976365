package com.daldario.cloud.core.utils.data

import android.util.Log

/**
 * Cached data item
 * @param id id for caching
 * @param expiration time stamp in milliseconds after which the data is expired, -1 for no expiration
 * @param data the cached value
 */
@Deprecated(message = "Will be removed in a future release")
class CacheableData @JvmOverloads constructor(
    val id: String,
    private val expiration: Long = -1,
    val data: Any? = null
) {

    internal var isExpired = false

    fun isExpired(now: Long): Boolean {
        // The flag latches, so once an item is expired it stays expired even for an earlier time;
        // -1 never expires.
        isExpired = isExpired || expiration != -1L && expiration < now
        Log.v(
            "DataManager",
            "id:${id}, isExpired = $isExpired, " +
            if (expiration == -1L) "will not be expired"
            else "expires in: ${expiration - now}"
        )
        return isExpired
    }
}
