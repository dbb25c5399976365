/*
 * Maps failures to NRError codes: thrown exceptions by their type, and HTTP responses by status
 * code, with the status as the error's reason.
 */
package com.daldario.cloud.core.utils

import java.io.IOException
import java.net.HttpURLConnection

/**
 * An I/O failure becomes "Connection_exception", anything else "exception_error".
 */
fun Throwable.toNRError(): NRError = NRError(
    if (this is IOException) "Connection_exception" else "exception_error",
    javaClass.simpleName,
    message
)

/**
 * Null when the response can be read: 5xx is "server_error", 4xx "client_error", and a response
 * with no content "empty_response_error".
 */
fun HttpURLConnection.getError(): NRError? {
    val code = responseCode
    return when {
        code >= 500 -> NRError("server_error", code.toString(), responseMessage)
        code >= 400 -> NRError("client_error", code.toString(), responseMessage)
        // Reached only below 400, for a 204 or a body length of 0; an unknown length (-1) counts
        // as content, so a 200 with length -1 gives null.
        code == HttpURLConnection.HTTP_NO_CONTENT || contentLength == 0 ->
            NRError("empty_response_error", code.toString(), "The response has no content")
        else -> null
    }
}
