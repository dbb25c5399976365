/*
 * Holds a request's optional id, mutable url and cacheable flag, and only subclasses can construct
 * it.
 */
package com.daldario.cloud.core.utils.network

@Deprecated(message = "Will be removed in a future release")
open class Request protected constructor(
    val requestId: String?,
    var url: String,
    var isCacheable: Boolean = false
) {
    /**
     * Falls back to url when requestId is null.
     */
    fun logId(): String {
        return requestId ?: url
    }
}
