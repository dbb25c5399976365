/*
 * Downloads the bytes at a DownloadableFile's downloadUrl into its data field, moving its status
 * from NONE to DOWNLOADING and then to DOWNLOADED or ERROR, and reporting each change through an
 * optional status callback. download validates the file, then doDownload adds a
 * ProgressInputStream only when a progress callback exists, and performDownload checks the HTTP
 * response, reads the body and disconnects. Failures go through error, which sets an ERROR status
 * and then throws AttachmentFetcherException to cut the remaining steps short.
 */
package com.daldario.cloud.integration.messenger.attachment

import com.daldario.cloud.integration.utils.ProgressInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/**
 * Default implementation of [NetworkService] for handling network communication.
 *
 * This class is responsible for downloading data from a given URL and updating the download status.
 *
 */
@Deprecated(message = "Will be removed in a future release")
internal class DefaultNetworkService : NetworkService {

    override suspend fun download(
        file: DownloadableFile,
        onStatusChanged: ((DownloadableFile) -> Unit)?,
        onProgressChanged: ((DownloadableFile) -> Unit)?
    ) {
        try {
            // Any status other than NONE, such as DOWNLOADING or DOWNLOADED, is rejected before
            // data is cleared or a connection is opened.
            validateFileStatus(file, onStatusChanged)
            validateDownloadUrl(file, onStatusChanged)
            // Clears earlier bytes so none are left behind if this attempt fails.
            file.data = null
            setStatus(file, DownloadStatus.DOWNLOADING, onStatusChanged)
            try {
                doDownload(file, onStatusChanged, onProgressChanged)
                // Reached only when doDownload returned without throwing, that is after data was
                // assigned.
                setStatus(file, DownloadStatus.DOWNLOADED, onStatusChanged)
            } catch (e: IOException) {
                // I/O failures while connecting or reading, including a MalformedURLException from
                // URL(), are reported as CONNECTION_ERROR.
                error(file, AttachmentFetcherError.CONNECTION_ERROR, onStatusChanged)
            }
        } catch (e: AttachmentFetcherException) {
            // The error status has already been reported through onStatusChanged.
        } catch (e: Throwable) {
            error(file, AttachmentFetcherError.UNKNOWN_ERROR, onStatusChanged)
        }
    }

    private fun validateFileStatus(
        file: DownloadableFile,
        onStatusChanged: ((DownloadableFile) -> Unit)?
    ) {
        if (file.status != DownloadStatus.NONE) {
            error(file, AttachmentFetcherError.INVALID_FILE_STATUS, onStatusChanged)
        }
    }

    private fun validateDownloadUrl(
        file: DownloadableFile,
        onStatusChanged: ((DownloadableFile) -> Unit)?
    ) {
        // Null, empty or whitespace-only values such as "  " fail here instead of inside URL().
        if (file.downloadUrl.isNullOrBlank()) {
            error(file, AttachmentFetcherError.INVALID_DOWNLOAD_URL, onStatusChanged)
        }
    }

    private fun doDownload(
        file: DownloadableFile,
        onStatusChanged: ((DownloadableFile) -> Unit)?,
        onProgressChanged: ((DownloadableFile) -> Unit)?
    ) {
        performDownload(file, onStatusChanged) { urlConnection ->
            // Only track progress when someone listens for it.
            onProgressChanged?.let { onProgress ->
                ProgressInputStream(urlConnection.inputStream, urlConnection.contentLength)
                    .setListener { progress ->
                        file.downloadProgress = progress.toFloat()
                        // The progress is written into the file before the callback runs, so the
                        // listener reads it from the file it receives.
                        onProgress(file)
                    }
            } ?: urlConnection.inputStream
        }
    }

    private fun performDownload(
        file: DownloadableFile,
        onStatusChanged: ((DownloadableFile) -> Unit)?,
        transformInputStream: (URLConnection) -> InputStream
    ) {
        // Reading responseCode below is what sends the request; non-HTTP connections skip the
        // status checks and are read directly.
        val urlConnection = URL(file.downloadUrl).openConnection()
        // The stream is closed and the connection released whether the download succeeds or not.
        try {
            (urlConnection as? HttpURLConnection)?.let {
                when {
                    // Example: a 404 becomes ERROR(INVALID_DOWNLOAD_URL), and error throws, so the
                    // body is never read while finally still disconnects.
                    it.responseCode == HttpURLConnection.HTTP_NOT_FOUND -> error(file, AttachmentFetcherError.INVALID_DOWNLOAD_URL, onStatusChanged)
                    // Any other code outside 200 to 399, for example 500 or 101, becomes
                    // ERROR(UNKNOWN_ERROR).
                    it.responseCode >= 400 || it.responseCode < 200 -> error(file, AttachmentFetcherError.UNKNOWN_ERROR, onStatusChanged)
                }
            }
            // use closes the stream after the whole body has been read into memory.
            val data = transformInputStream(urlConnection).use { it.readBytes() }
            file.data = data
        } finally {
            (urlConnection as? HttpURLConnection)?.disconnect()
        }
    }

    private fun setStatus(
        file: DownloadableFile,
        status: DownloadStatus,
        onStatusChanged: ((DownloadableFile) -> Unit)?
    ) {
        // The status is assigned before the callback so the listener sees the new value.
        file.status = status
        onStatusChanged?.invoke(file)
    }

    private fun error(
        file: DownloadableFile,
        error: AttachmentFetcherError,
        onStatusChanged: ((DownloadableFile) -> Unit)?
    ) {
        setStatus(
            file,
            DownloadStatus.ERROR(error),
            onStatusChanged
        )
        // Call sites rely on this throw, not on a return value, to stop further steps.
        throw AttachmentFetcherException()
    }
}
