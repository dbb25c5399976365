package com.daldario.cloud.integration.utils

import java.io.InputStream

/**
 * A wrapper for input stream to track progress data of a media file upload when call [read] method.
 *
 * @param inputStream A file input stream which the result of track progress.
 * @param length Length of the [inputStream].
 */
@Deprecated("Will be removed in a future release")
class ProgressInputStream(private val inputStream: InputStream, private val length: Int) :
    InputStream() {

    private var sumRead = 0
    private var onProgressChanged: ((Float) -> Unit)? = null

    override fun read(): Int {
        val readValue = inputStream.read()
        if (readValue != -1) {
            evaluatePercent(1)
        }
        return readValue
    }

    override fun read(b: ByteArray?): Int {
        val readValue = inputStream.read(b)
        // End of stream (-1) leaves the running total unchanged, but the listener is still
        // notified.
        evaluatePercent(readValue.toLong())

        return readValue
    }

    override fun read(b: ByteArray?, off: Int, len: Int): Int {
        val readValue = inputStream.read(b, off, len)
        evaluatePercent(readValue.toLong())

        return readValue
    }

    override fun skip(n: Long): Long {
        val skipValue = inputStream.skip(n)
        evaluatePercent(skipValue)

        return skipValue
    }

    // Closing the wrapper closes the stream it reads from.
    override fun close() = inputStream.close()

    /**
     * Sets a callback which is called when bytes are read or skipped.
     *
     * @param onProgressChanged Receives the progress as a [Float] fraction of [length].
     */
    fun setListener(onProgressChanged: (Float) -> Unit): ProgressInputStream {
        this.onProgressChanged = onProgressChanged
        return this
    }

    private fun evaluatePercent(readCount: Long) {
        if (readCount != -1L) {
            // Counts are kept as Int, so the total is exact only while it stays within the Int
            // range.
            sumRead += readCount.toInt()
        }
        // Reports a fraction, not a percentage: 512 of 2048 bytes gives 0.25.
        onProgressChanged?.let { it((sumRead * 1.0 / length).toFloat()) }
    }
}
