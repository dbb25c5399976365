/*
 * Describes one HTTP call and runs it through the connect lambda, which returns a Response holding
 * either bytes or an NRError. If the companion's overrideConnect is set, its result is used and no
 * connection is made. Otherwise the connection is opened lazily from url, given the timeout,
 * method and headers, and sent the body through the write extension, and the response is read.
 * ErrorException, other exceptions and OutOfMemoryError are caught and turned into error
 * Responses, so for these failures connect returns instead of throwing. Subclasses can override
 * write and connect.
 */
package com.daldario.cloud.core.utils.network

import android.util.Log
import com.daldario.cloud.core.utils.ErrorException
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.core.utils.getError
import com.daldario.cloud.core.utils.toNRError
import java.net.HttpURLConnection
import java.net.URL

open class HttpRequest(
    requestId: String? = null,
    url: String,
    var headers: Map<String, String>? = mutableMapOf(),
    isCacheable: Boolean = false,
) : Request(requestId = requestId, url = url, isCacheable = isCacheable) {

    constructor(url: String) : this(null, url, mutableMapOf(), false)

    constructor(requestId: String?, url: String) : this(requestId, url, mutableMapOf(), false)

    constructor(requestId: String?, url: String, headers: Map<String, String>?) : this(requestId, url, headers, false)

    var body: ByteArray? = null

    var method: String = "GET"

    /**
     * The value is in milliseconds and is copied from defaultTimeout when the object is built.
     */
    var timeout: Long = defaultTimeout

    /**
     * The connection is opened on the first read and cached after that, so every use within one
     * connect call works on the same HttpURLConnection.
     */
    open var connection: HttpURLConnection? = null
        get() {
            if (field == null) {
                field = URL(url).openConnection() as HttpURLConnection
            }
            return field
        }

    /**
     * doOutput must be set before outputStream is requested, and Content-Length is set to the byte
     * count. A null body writes nothing, so no output stream is opened.
     */
    open fun HttpURLConnection.write(content: ByteArray?) {
        content?.also {
            setRequestProperty("Content-Length", it.size.toString())
            doOutput = true
            val out = outputStream
            it.write(out)
        }
    }

    open var connect: () -> Response<ByteArray> = {
        overrideConnect?.invoke(this@HttpRequest) ?: try {
            var error: NRError? = null
            val body = connection?.run {
                connectTimeout = timeout.toInt()
                readTimeout = timeout.toInt()
                requestMethod = method
                headers?.let { headers ->
                    headers.entries.forEach {
                        setRequestProperty(it.key, it.value)
                    }
                }
                write(this@HttpRequest.body)
                error = getError()
                error?.let { _ ->
                    null
                } ?: read()
            }
            if (error != null) {
                Log.e(
                    "connect",
                    "[${Thread.currentThread()}]: got error on request: $error, body = ${this@HttpRequest.body}"
                )
            }
            Response(this@HttpRequest, body, error)
        } catch (ex: ErrorException) {
            Log.e("connect", "failed on request: $url, error: ${ex.error}")
            Response(this@HttpRequest, null, ex.error)
        } catch (e: Exception) {
            val error = e.toNRError()
            Log.e("connect", "failed on request: $url, error: $error")
            Response(this@HttpRequest, null, error)
        } catch (e: OutOfMemoryError) {
            val error = e.toNRError()
            Log.e("connect", "failed on request: $url, error: $error")
            Response(this@HttpRequest, null, error)
        }
    }

    override fun toString(): String {
        // A missing body is reported as size 0.
        return "url:$url, bodySize:${body?.size ?: 0}"
    }

    companion object {

        /**
         * This is shared by every HttpRequest. MultipartRequest first checks its own override and
         * then reaches this one through super.connect.
         */
        var overrideConnect: ((HttpRequest) -> Response<ByteArray>)? = null

        /**
         * The default is 30 * 1000 ms, which is 30 seconds. Changing it only affects requests
         * created afterwards.
         */
        var defaultTimeout: Long = 30 * 1000L
    }
}
