/*
 * Top-level helpers used by the request classes. read buffers a whole response body, or throws
 * ErrorException when getError reports an error. The ByteArray.write extension writes the bytes
 * and flushes. prepareHttpRequest builds an HttpRequest from a Uri.Builder. trustNoneManager is an
 * X509TrustManager that rejects every certificate chain.
 */
package com.daldario.cloud.core.utils.network

import android.net.Uri
import android.util.Log
import com.daldario.cloud.core.utils.ErrorException
import com.daldario.cloud.core.utils.getError
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager
import kotlin.io.copyTo

@Deprecated(message = "Will be removed in a future release")
fun HttpURLConnection.read(): ByteArray {
    // The error is checked before inputStream is touched, so an error response is raised as an
    // ErrorException instead of being read as a body.
    val error = getError()
    if (error != null) {
        Log.e("connect", "Got connection error: ${error.errorCode}, ${error.reason}")
        throw ErrorException(error)
    } else {
        val inputStream = inputStream
        val buffer = ByteArrayOutputStream()
        // The whole body is buffered in memory; the stream is closed even if reading fails.
        inputStream.use { it.copyTo(buffer, 1024) }
        buffer.flush()
        Log.v("connect", "passing response to output for: $url")
        return buffer.toByteArray()
    }
}

/**
 * Trust manager that accepts no certificate.
 */
@Deprecated(message = "Will be removed in a future release")
val trustNoneManager: X509TrustManager by lazy {
    // Both check methods always throw, so every handshake that uses this manager fails.
    object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            throw CertificateException("Certificate is not trusted")
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            throw CertificateException("Certificate is not trusted")
        }

        /**
         * An empty array means no issuer is accepted.
         */
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }
}

@Deprecated(message = "Will be removed in a future release")
fun ByteArray.write(outputStream: OutputStream) {
    outputStream.write(this)
    // Flushing pushes the bytes out of any stream buffer before the caller reads the response.
    outputStream.flush()
}

@Deprecated(message = "Will be removed in a future release")
fun Uri.Builder.prepareHttpRequest(headers: Map<String, String>?): HttpRequest =
    HttpRequest(url = build().toString(), headers = headers)
