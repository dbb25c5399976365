/*
 * Runs DataManager's fetch, image download, upload, clear and destruct paths against a real
 * HttpServer on a loopback port, started fresh before each test. The server counts hits per path
 * and answers by path. Tests therefore prove caching by hit counts, error mapping by status codes,
 * and uploads by the captured request body. Each callback stores its Response in an
 * AtomicReference, and await drives the Robolectric main looper until that reference is filled.
 */
package com.daldario.cloud.core.utils.data

import android.graphics.Bitmap
import android.os.Looper
import com.daldario.cloud.core.utils.network.HttpRequest
import com.daldario.cloud.core.utils.network.MultipartRequest
import com.daldario.cloud.core.utils.network.OnDataResponse
import com.daldario.cloud.core.utils.network.Response
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * DataManager's jobs against an HTTP server on localhost.
 */
@RunWith(RobolectricTestRunner::class)
class DataManagerTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own manager, which
     * stopServer destructs.
     */
    private val dataManager = DataManager()
    /**
     * Request counts keyed by URL path; concurrent because server handler threads write while the
     * test thread reads.
     */
    private val hits = ConcurrentHashMap<String, AtomicInteger>()
    /**
     * Raw body of the last /upload request, which uploadsAMultipartBodyWithProgress inspects.
     */
    private val uploaded = AtomicReference<ByteArray>()
    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            hits.getOrPut(path) { AtomicInteger() }.incrementAndGet()
            // Each path gives a fixed answer. /image and /photo return PNGs of known sizes, and
            // 500, 404 and 204 drive the error-code test.
            val (code, body) = when (path) {
                "/image" -> 200 to png(1000, 800)
                "/photo" -> 200 to png(220, 320)
                "/echo" -> 200 to exchange.requestBody.readBytes()
                "/upload" -> 200 to "ok".toByteArray().also { uploaded.set(exchange.requestBody.readBytes()) }
                "/server" -> 500 to "failed".toByteArray()
                "/client" -> 404 to "missing".toByteArray()
                "/empty" -> 204 to ByteArray(0)
                else -> 200 to "hello".toByteArray()
            }
            // For HttpServer a length of -1 means no body, while 0 would mean a chunked body of
            // unknown length, so an empty body must send -1.
            exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // Built from the port the server actually bound to.
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stopServer() {
        // Runs even after a test has already called destruct, as
        // keepsWorkingAfterClearAndStopsAfterDestruct does, so a second call must be tolerated.
        dataManager.destruct()
        server.stop(0)
    }

    @Test
    fun fetchesDataAndAnswersARepeatFromTheCache() {
        assertEquals("hello", fetchText("/text").data)
        assertEquals("hello", fetchText("/text").data)
        // One hit for two answers shows the second came from the cache under the id "/text".
        assertEquals(1, hits["/text"]?.get())
    }

    @Test
    fun sendsTheBodyOfAnUncacheableRequest() {
        val result = AtomicReference<Response<String>>()
        // No id and no isCacheable flag, unlike fetchText; the echo route returns the body it
        // received.
        val request = HttpRequest("$base/echo").apply {
            method = "POST"
            body = "ping".toByteArray()
        }
        dataManager.fetchData(request, object : OnDataResponse.Defaults<String>() {
            override fun onResponse(response: Response<String>) = result.set(response)
        })
        assertEquals("ping", await(result).data)
    }

    @Test
    fun reportsServerClientAndEmptyResponseErrors() {
        // 5xx maps to server_error and 4xx to client_error. A 204 with no body maps to
        // empty_response_error.
        assertEquals("server_error", fetchText("/server").error?.errorCode)
        assertEquals("client_error", fetchText("/client").error?.errorCode)
        assertEquals("empty_response_error", fetchText("/empty").error?.errorCode)
    }

    @Test
    fun downloadsAnImageDecodedToTheScreenBoundsAndCachesItById() {
        val result = AtomicReference<Response<Bitmap>>()
        dataManager.downloadImage(HttpRequest("img", "$base/image", isCacheable = true)) { result.set(it) }
        val bitmap = await(result).data!!
        // The default 320x470 px screen bounds images to 224x329, so 1000x800 is sampled by 8.
        assertEquals(125 to 100, bitmap.width to bitmap.height)
        // The cache hands back the very instance that was delivered, stored under the request id
        // "img".
        assertSame(bitmap, dataManager.getImageById("img"))
    }

    @Test
    fun cachedImagesAreEvictedOnceTheirBytesPassTheCacheSize() {
        // Each 220x320 image is kept whole, 281600 bytes, so 38 of them pass the 10 MB cache.
        repeat(40) { i ->
            val result = AtomicReference<Response<Bitmap>>()
            dataManager.downloadImage(HttpRequest("photo$i", "$base/photo", isCacheable = true)) { result.set(it) }
            // 220 × 320 pixels × 4 bytes = 281600, so the photo was not downsampled.
            assertEquals(281_600, await(result).data!!.byteCount)
        }
        // The first image stored is the one evicted, while the last one stays.
        assertNull(dataManager.getImageById("photo0"))
        assertNotNull(dataManager.getImageById("photo39"))
    }

    @Test
    fun uploadsAMultipartBodyWithProgress() {
        // 307200 bytes of a repeating 0..250 pattern, so the exact file bytes can be found inside
        // the received multipart body.
        val file = ByteArray(300 * 1024) { (it % 251).toByte() }
        val progress = Collections.synchronizedList(mutableListOf<Int>())
        val request = MultipartRequest("$base/upload").apply {
            body = file
            fileParam = "photo.png"
            progressBlock = { progress.add(it) }
        }
        val result = AtomicReference<Response<Unit>>()
        dataManager.upload(request) { result.set(it) }

        assertNull(await(result).error)
        // 42 and 85 match 131072 and 262144 of the 307200 file bytes as truncated percentages,
        // with 0 before and 100 at the end.
        assertEquals(listOf(0, 42, 85, 100), progress)
        // ISO-8859-1 maps each byte to one char, so binary bytes survive the conversion and can be
        // searched with contains.
        val received = String(uploaded.get(), Charsets.ISO_8859_1)
        // The part is named "file", with fileParam as its filename.
        assertTrue(received.contains("name=\"file\"; filename=\"photo.png\""))
        assertTrue(received.contains(String(file, Charsets.ISO_8859_1)))
    }

    @Test
    fun keepsWorkingAfterClearAndStopsAfterDestruct() {
        // Clearing an empty manager must leave it able to fetch.
        dataManager.clear()
        assertEquals("hello", fetchText("/text").data)

        dataManager.destruct()
        // After destruct, fetchData still returns a job, but that job is cancelled and the server
        // never sees /late.
        val job = dataManager.fetchData(HttpRequest("/late", "$base/late", isCacheable = true), OnDataResponse.Defaults<String>())
        // join returns normally for a cancelled job, so the isCancelled check can follow.
        runBlocking { job.join() }
        assertTrue(job.isCancelled)
        assertNull(hits["/late"])
    }

    /**
     * The path serves as both the cache id and the URL suffix, so the same path is cached under
     * the same id.
     */
    private fun fetchText(path: String): Response<String> {
        val result = AtomicReference<Response<String>>()
        dataManager.fetchData(HttpRequest(path, "$base$path", isCacheable = true), object : OnDataResponse.Defaults<String>() {
            override fun onResponse(response: Response<String>) = result.set(response)
        })
        return await(result)
    }

    /**
     * Cacheable results come on the main looper, which the test thread runs here.
     */
    private fun <T> await(result: AtomicReference<T>): T {
        // Ten-second limit for the whole wait.
        val end = System.currentTimeMillis() + 10_000
        while (result.get() == null && System.currentTimeMillis() < end) {
            // Runs the tasks posted to the paused main looper; without this, callbacks delivered
            // there would never run and await would time out.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result.get() ?: throw AssertionError("no response")
    }

    /**
     * Encodes a black RGB image of the given size as PNG bytes.
     */
    private fun png(width: Int, height: Int): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }
            .toByteArray()
}
