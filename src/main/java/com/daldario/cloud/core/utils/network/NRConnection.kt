/*
 * Performs an HTTP request and turns its raw bytes into the type the callback declares. Control
 * runs from request.connect through decode to exactly one call, either onError or onResponse.
 */
package com.daldario.cloud.core.utils.network

import android.graphics.Bitmap
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.core.utils.data.SizingBitmapDecoder
import com.daldario.cloud.core.utils.toNRError

/**
 * Runs a request on the calling thread and hands its decoded result, or its error, to the
 * callback.
 */
object NRConnection {

    /**
     * The body is decoded by the callback's type: a Bitmap sized to the screen, a String, nothing
     * (Unit) for uploads, else the bytes as they are. An error carries the request id in its data.
     */
    fun <T> connect(request: HttpRequest, callback: OnDataResponse<T>) {
        val response = request.connect()
        var error: NRError? = response.error
        var data: Any? = null
        if (error == null) {
            try {
                data = decode(response.data, callback.getType())
            } catch (e: Exception) {
                error = e.toNRError()
            } catch (e: OutOfMemoryError) {
                error = e.toNRError()
            }
        }
        if (error != null) {
            // Replaces any resourceIds held in data with the request id, so the caller can match
            // the failure to its request.
            error.data = request.requestId
            callback.onError(error)
        } else {
            @Suppress("UNCHECKED_CAST")
            callback.onResponse(Response(request, data as T?))
        }
    }

    private fun decode(bytes: ByteArray?, type: java.lang.reflect.Type): Any? = when (type) {
        // A null body decodes to null for Bitmap and String, so onResponse can receive null data.
        Bitmap::class.java -> bytes?.let { SizingBitmapDecoder().decode(it) }
        String::class.java -> bytes?.let { String(it, Charsets.UTF_8) }
        Unit::class.java -> Unit
        else -> bytes
    }
}
