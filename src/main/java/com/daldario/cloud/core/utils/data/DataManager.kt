/*
 * Caches the results of HTTP requests in memory by request id and merges concurrent fetches of one
 * id into a single connection. fetchData answers from the LRU cache when a valid entry exists.
 * Otherwise it queues the caller in callbacks, and the first caller connects through
 * CacheableDataResponse. That wrapper stores successful data, passes errors to cacheError, and
 * answers every queued callback on the main dispatcher. In this class, getCache is the only code
 * that reads cachedItems, and it also purges expired entries every four minutes at most.
 */
package com.daldario.cloud.core.utils.data

import android.graphics.Bitmap
import android.util.Log
import android.util.LruCache
import com.daldario.cloud.core.utils.IOScope
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.core.utils.network.HttpRequest
import com.daldario.cloud.core.utils.network.MultipartRequest
import com.daldario.cloud.core.utils.network.NRConnection
import com.daldario.cloud.core.utils.network.OnDataResponse
import com.daldario.cloud.core.utils.network.Response
import com.daldario.cloud.core.utils.toNRError
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A singleton for caching and managing data items
 *
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class DataManager constructor(
    private val coroutineScope: CoroutineScope = IOScope(),
    private val cachedItems: LruCache<String, CacheableData> = object : LruCache<String, CacheableData>(CacheSize) {
        // CacheSize is in bytes: a bitmap counts its bytes, any other item one.
        override fun sizeOf(key: String, value: CacheableData) = (value.data as? Bitmap)?.byteCount ?: 1
    }
) {

    // Starts at zero, so the first getCache call always purges expired entries and sets this
    // clock.
    private var lastCleanupTime = 0L

    // Synchronized so two threads cannot both pass the period check and purge at once. Both
    // branches return cachedItems, because clearExpired returns its receiver. After a purge at
    // 1,000,000 ms, the next purge runs on the first call after 1,240,000 ms.
    @Synchronized
    private fun getCache(): LruCache<String, CacheableData> {
        val now = System.currentTimeMillis()
        val cache =
            if (now - lastCleanupTime > CacheCleanupPeriod) {
                lastCleanupTime = now
                cachedItems.clearExpired(now)
            } else {
                cachedItems
            }

        return cache
    }

    // Maps a request id to the callers waiting on its connection. On response the list is emptied
    // but its key stays.
    internal val callbacks = ConcurrentHashMap<String, CopyOnWriteArrayList<OnDataResponse<*>>>()

    // Wraps the first caller's callback. That caller is also in the waiting list, so it is
    // answered through the list like the others.
    private inner class CacheableDataResponse<T>(
        private val callback: OnDataResponse<T>
    ) : OnDataResponse.Defaults<T>() {

        override fun getType() = callback.getType()

        override fun onResponse(response: Response<T>) {
            Log.d("coroutines", "onResponse: running on: ${Thread.currentThread()}")
            val data = response.data
            val requestId = response.requestId()
            if (null != data) {
                // Only non-null data is cached, and it has no expiry, so it stays until the LRU
                // cache evicts it.
                getCache().put(requestId!!, CacheableData(requestId, data = data))
            }

            // The always-true predicate notifies each caller and empties the list in one pass. A
            // later fetch for this id then finds the list empty and connects again.
            callbacks[requestId]?.removeAll {
                Log.v(TAG, "callback.onResponse  = $requestId, $it")
                coroutineScope.launch(Dispatchers.Main) {
                    @Suppress("UNCHECKED_CAST")
                    (it as OnDataResponse<T>).onResponse(response)
                }
                true
            }
        }

        override fun onError(error: NRError) {
            Log.d(TAG, "onError: running on: ${Thread.currentThread()}")
            // Caching the error runs in its own coroutine and does not delay notifying the
            // callers.
            coroutineScope.launch {
                cacheError(error)
            }

            // The request id travels in the error's data. Without it the waiting list cannot be
            // found, so only the wrapped caller is told.
            val requestId = error.data as String?
            if (null == requestId) {
                coroutineScope.launch(Dispatchers.Main) { callback.onError(error) }
            } else {
                callbacks[requestId]?.removeAll {
                    Log.v(TAG, "callback.onError  = $requestId, $it")
                    coroutineScope.launch(Dispatchers.Main) { it.onError(error) }
                    true
                }
            }
        }
    }

    // Goes through getById, which skips the expiry check in getCached. Returns null when the entry
    // is absent or is not a Bitmap.
    fun getImageById(imageId: String): Bitmap? = getById(imageId) as? Bitmap

    internal fun getById(id: String): Any? {
        return getCache().get(id)?.data
    }

    fun <T> fetchData(request: HttpRequest, responseCallback: OnDataResponse<T>) = coroutineScope.launch {
        try {
            val thread = Thread.currentThread()
            val url = request.url
            Log.v("coroutines", "[$thread]: fetchData: $url")

            // Uncacheable requests skip the cache and the waiting list, so each call connects with
            // its own callback.
            if(!request.isCacheable) {
                if (!isActive) {
                    return@launch
                }
                val id = request.logId()
                Log.d("coroutines", "[$thread]: fetchData: >>> connecting with uncacheable request $id")
                NRConnection.connect(request, responseCallback)
                return@launch
            }

            val requestId = request.requestId!!
            // getCached removes an expired entry but still returns it, flagged as expired. The
            // isExpired check below treats that case as a miss.
            val cachedItem = getCached(requestId)

            if (null != cachedItem && !cachedItem.isExpired) {
                launch(Dispatchers.Main) {
                    // A cached NRError is replayed as onError until it expires. A
                    // ClassCastException thrown during delivery, even from inside the callback, is
                    // reported as onError.
                    try {
                        val data = cachedItem.data
                        if (data is NRError) {
                            Log.d("coroutines", "** cached item is error ${request.requestId}")
                            responseCallback.onError(data)
                        } else {
                            Log.d("coroutines", "** cached item is valid ${request.requestId}")
                            @Suppress("UNCHECKED_CAST")
                            responseCallback.onResponse(Response(request, data as T))
                        }
                    }
                    catch (e: ClassCastException) {
                        e.printStackTrace()
                        responseCallback.onError(e.toNRError())
                    }
                }
                return@launch
            }

            // Later callers for the same requestId only join the list. They are answered when the
            // first connection responds.
            // The list is put in the map at most once and joined under its lock, so two fetches that
            // start at once share one list and only the first of them connects.
            val listeners = callbacks.getOrPut(requestId) { CopyOnWriteArrayList<OnDataResponse<*>>() }
            val isEmpty = synchronized(listeners) {
                listeners.isEmpty().also { listeners.add(responseCallback) }
            }

            if (!isEmpty) {
                return@launch
            }

            // Checked again after joining the list, so a job cancelled in the meantime does not
            // start a connection.
            if (!isActive) {
                return@launch
            }

            val id = request.logId()
            Log.d("coroutines", "[$thread]: fetchData: >>> connecting with cacheable request $id")
            NRConnection.connect(request, CacheableDataResponse(responseCallback))
        }
        catch (e: CancellationException) {
            val thread = Thread.currentThread()
            val id = request.logId()
            Log.e(TAG, "[$thread]: >>> got CancellationException on $id")
            responseCallback.onError(NRError("exception_error", "Canceled", "fetch operation was canceled"))
        }
    }

    internal fun getCached(requestId: String): CacheableData? {
        val cachedData = getCache().get(requestId)
        val cacheHitLog = cachedData?.let { ">>> got cached data for: $requestId" }

        // The check against the current time also sets the entry's isExpired flag. For example, an
        // error cached at 0 that expires at 120000 is dropped on a lookup at 130000.
        return if (null != cachedData && cachedData.isExpired(System.currentTimeMillis())) {
            Log.v("coroutines", "$cacheHitLog. **EXPIRED**; removing from cache")
            getCache().remove(requestId)
            cachedData
        } else {
            Log.v("coroutines", cacheHitLog ?: "$requestId not in cache")
            cachedData
        }
    }

    fun clear() {
        // Cancels the running fetches but keeps the scope usable for new ones. Waiting callers are
        // dropped.
        coroutineScope.coroutineContext.cancelChildren()
        callbacks.clear()
    }

    fun destruct() {
        // Cancels the scope itself, so later fetchData calls launch nothing.
        coroutineScope.cancel()
        callbacks.clear()
    }


    // Computed on each read, so each cached error gets its own two-minute deadline, counted from
    // when it is stored.
    private val expirationTime: Long
        get() = System.currentTimeMillis() + TimeTillExpires

    companion object {
        const val TAG = "DataManager"

        val instance: DataManager = DataManager()

        // cached errors expire after two minutes
        const val TimeTillExpires = 1000 * 60 * 2 // (120000ms) ~ 2 minute

        // clean up expired cached objects every four minutes
        const val CacheCleanupPeriod = 1000 * 60 * 4 // (240000ms) ~ 4 minute

        // set max size for our LRU cache
        const val CacheSize = 1024 * 1024 * 10  // 10 MB
    }

    internal fun cacheError(error: NRError) {
        Log.d(TAG, "cacheError: running on: ${Thread.currentThread()}")

        // Errors without a request id are not cached.
        val requestId = error.data as String? ?: return
        val cachedData = getCached(requestId)

        // A valid entry for this id, whether data or an earlier error, is kept as it is.
        if(null != cachedData && !cachedData.isExpired) {
            Log.d(TAG, "error on $requestId is already cached and still valid")
            return
        }

        // Only these four codes are cached. Other errors are not stored, so the next fetch
        // connects again.
        when (error.errorCode) {
            "server_error", "empty_response_error", "client_error", "Connection_exception" -> {
                getCache().put(requestId, CacheableData(requestId, expirationTime, error))
                Log.e(TAG, ">>> caching error ${error.errorCode} for $requestId")
            }
            else -> {
                Log.w(TAG, ">>> NOT caching error ${error.errorCode}, for $requestId")
            }
        }
    }

    /**
     * Uploads multipart data to URL
     * @param request Interface for multipart data
     */
    @Deprecated(message = "Will be removed in a future release")
    @Suppress("DeprecatedCallableAddReplaceWith")
    fun upload(
        request: MultipartRequest,
        onUpload: ((Response<Unit>) -> Unit)? = null
    ) = fetchData(request, object : OnDataResponse.Defaults<Unit>() {
        // Only success reaches onUpload. Errors go to the handling in OnDataResponse.Defaults.
        override fun onResponse(response: Response<Unit>) {
            onUpload?.invoke(response)
        }
    })


    /**
     * Download bitmap and send it back in onDownload
     * @param request request for the image
     * @param onDownload success callback
     */
    fun downloadImage(request: HttpRequest, onDownload: (Response<Bitmap>) -> Unit) =
        fetchData(request, object : OnDataResponse.Defaults<Bitmap>() {
            override fun onResponse(response: Response<Bitmap>) {
                onDownload(response)
            }
        })
}
