/*
 * Sends the request body as a single file part of a multipart/form-data upload and reports
 * progress in percent. It reuses the parent's connect and overrides only write. The part headers
 * go through a UTF-8 PrintWriter, and the raw bytes go in 128 KiB chunks straight to the same
 * connection stream. Flushing the writer around the raw writes keeps text and bytes in the right
 * order. connect checks MultipartRequest.overrideConnect before the parent's logic.
 */
package com.daldario.cloud.core.utils.network

import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection

@Deprecated(message = "Will be removed in a future release")
class MultipartRequest(url: String) : HttpRequest(url = url) {

    var fileParam: String? = null

    /**
     * This receives values from 0 to 100 during the file write.
     */
    var progressBlock: ((Int) -> Unit)? = null

    override var connect: () -> Response<ByteArray> = {
        overrideConnect?.invoke(this@MultipartRequest) ?: super.connect.invoke()
    }

    override fun HttpURLConnection.write(content: ByteArray?) {

        content?.also {
            // The boundary is fifteen dashes followed by the current time in milliseconds written
            // in hexadecimal.
            val boundary: String = "-".repeat(15) + System.currentTimeMillis().toString(16)

            setRequestProperty("Connection", "Keep-Alive")
            setRequestProperty("Cache-Control", "no-cache")
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")

            doInput = true
            doOutput = true
            useCaches = false
            // This sets the connect timeout to the companion default, replacing the value connect
            // copied from this request's timeout.
            connectTimeout = defaultTimeout.toInt()

            val outputStream = outputStream
            val body = PrintWriter(
                OutputStreamWriter(
                    outputStream,
                    "UTF-8"
                ), true
            );
            body.append(CRLF)

            // When fileParam is null the filename is written as an empty string.
            addFileData("file", fileParam ?: "", it, body, outputStream, boundary)

            addCloseDelimiter(body, boundary)

            // Closing the writer also closes the connection's output stream beneath it.
            body.close()
        }
    }

    private fun addFileData(
        paramName: String,
        filename: String,
        byteStream: ByteArray,
        body: PrintWriter,
        directOutput: OutputStream,
        boundary: String,
    ) {
        body.append("--").append(boundary).append(CRLF)
        body.append("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + filename + "\"")
            .append(CRLF)
        body.append("Content-Transfer-Encoding: binary").append(CRLF)
        body.append(CRLF)
        // The headers must be flushed before the raw bytes go to directOutput, or they could land
        // after the file data.
        body.flush()

        val streamLength = byteStream.size;
        var bufferOffset = 0
        progressBlock?.invoke(0)
        var percent = 0
        // For a 307200-byte file the chunks are 131072, 131072 and 45056 bytes, so the progress
        // values are 42, 85 and 100. The 100L multiplier keeps the product in Long range.
        while (bufferOffset < streamLength) {
            var bytesToSend = minOf(streamLength - bufferOffset, UploadChunkSize)
            directOutput.write(byteStream, bufferOffset, bytesToSend)
            bufferOffset += bytesToSend
            percent = ((bufferOffset * 100L) / streamLength).toInt()
            // A chunk that rounds down to 0% reports nothing, since 0 was already sent.
            percent.takeIf { it > 0 }?.also {
                progressBlock?.invoke(it)
            }
        }
        // For a non-empty array the loop always ends at 100, so this only fires for empty content,
        // where the loop never runs.
        percent.takeIf { it < 100 }?.also {
            progressBlock?.invoke(100)
        }
        directOutput.flush();

        body.append(CRLF)
        body.flush()
    }

    private fun addCloseDelimiter(body: PrintWriter, boundary: String) {
        // The closing delimiter is the boundary with a trailing "--", which ends the multipart
        // body.
        body.append("--").append(boundary).append("--").append(CRLF);
        body.flush()
    }

    override fun toString(): String {
        return super.toString() + ", fileParam:$fileParam"
    }

    companion object {

        var overrideConnect: ((MultipartRequest) -> Response<ByteArray>)? = null

        /**
         * 128 * 1024 = 131072 bytes per write call.
         */
        const val UploadChunkSize = 128 * 1024
        const val CRLF = "\r\n" // Line separator required by multipart/form-data.
    }
}
