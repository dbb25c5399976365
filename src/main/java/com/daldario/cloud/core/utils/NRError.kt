/*
 * Models an SDK error as a code plus optional texts.
 */
package com.daldario.cloud.core.utils

/**
 * An error reported by the SDK. [data] carries the id of what failed (a request id, an
 * attachment id) and starts as [resourceIds].
 */
data class NRError(
    val errorCode: String,
    val reason: String?,
    val description: String? = null,
    val message: String? = null,
    val resourceIds: String? = null
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it.
     */
    var data: Any? = resourceIds
}
