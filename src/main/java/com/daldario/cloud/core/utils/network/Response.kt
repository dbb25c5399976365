/*
 * Wraps the outcome of a request together with the request that made it, so results and errors can
 * be traced back by requestId.
 */
package com.daldario.cloud.core.utils.network

import com.daldario.cloud.core.utils.DataStructure
import com.daldario.cloud.core.utils.NRError

/**
 * The outcome of a request: its data or its error. The request is null when only an error is
 * known.
 */
class Response<T> @JvmOverloads constructor(
    val request: HttpRequest?,
    data: T?,
    error: NRError? = null
) : DataStructure<T>(data, error) {

    fun requestId(): String? = request?.requestId
}
