/*
 * Downloads attachments and builds previews on a coroutine scope, reporting each step through
 * status callbacks. Images are downloaded through the network service, and their data is reused as
 * the preview. Videos are never downloaded: a frame is read from the remote URL with
 * MediaMetadataRetriever. When a result carries INVALID_DOWNLOAD_URL, the file is parked in
 * filesToRefresh with success and failure handlers and refreshAttachment is called. The host must
 * then call fileUpdated or fileUpdateFailed with that id, which runs the handlers. Every launched
 * job is tracked so destruct can cancel the ones still running.
 */
package com.daldario.cloud.integration.messenger.attachment

import android.media.MediaMetadataRetriever
import com.daldario.cloud.core.utils.IOScope
import com.daldario.cloud.integration.utils.fileExtension
import com.daldario.cloud.integration.utils.toByteArray
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class DefaultAttachmentFetcher(
    private val networkService: NetworkService = DefaultNetworkService(),
    private val coroutineScope: CoroutineScope = IOScope(),
    private val getMediaMetadataRetriever: () -> MediaMetadataRetriever = { MediaMetadataRetriever() },
    private val refreshAttachment: (String) -> Unit
): AttachmentFetcher {

    // A concurrent queue, because jobs are added on the calling thread and removed from completion
    // handlers that may run on other threads.
    private val runningJobs: ConcurrentLinkedQueue<Job> = ConcurrentLinkedQueue()
    // Holds files awaiting a URL refresh, keyed by the file object itself, with the handlers to
    // run when the host reports the outcome; findFile looks entries up by id.
    internal val filesToRefresh: ConcurrentHashMap<DownloadableFile, ResultProcessor<DownloadableFile, DownloadableFile>> = ConcurrentHashMap()

    override fun fetch(
        file: DownloadableFile,
        onStatusChanged: ((file: DownloadableFile) -> Unit)?,
        onProgressChanged: ((file: DownloadableFile) -> Unit)?
    ) {
        // An already downloaded file is reported unchanged, and no job is launched.
        if (file.status is DownloadStatus.DOWNLOADED) {
            onStatusChanged?.invoke(file)
            return
        } else if (file.status is DownloadStatus.ERROR || file.status is DownloadStatus.REFRESHED) {
            // ERROR and REFRESHED are reset to NONE so the new attempt starts clean; NONE,
            // DOWNLOADING and REFRESHING pass through as they are.
            file.status = DownloadStatus.NONE
            onStatusChanged?.invoke(file)
        }
        // Fetching a video yields only a frame preview, not the video bytes.
        if (file.fileType == FileType.VIDEO) {
            fetchVideoPreview(file, onStatusChanged)
        } else {
            launchAndTrackCoroutine {
                // An expired download URL triggers a refresh, after which the download is retried
                networkService.download(file, { downloadedFile ->
                    onStatusChangedWithRefresh(downloadedFile, onStatusChanged) {
                        // The retry re-enters fetch with the same callbacks; the file's status is
                        // REFRESHED by then, so it is reset to NONE first.
                        fetch(downloadedFile, onStatusChanged, onProgressChanged)
                    }
                }, onProgressChanged)
            }
        }
    }

    override fun fetchPreview(
        file: DownloadableFile,
        onStatusChanged: ((file: DownloadableFile) -> Unit)?,
        onProgressChanged: ((file: DownloadableFile) -> Unit)?
    ) {
        // Only IMAGE and VIDEO produce anything; for other types no callback fires at all.
        when (file.fileType) {
            FileType.IMAGE -> fetchImagePreview(file, onStatusChanged, onProgressChanged)
            FileType.VIDEO -> fetchVideoPreview(file, onStatusChanged)
            FileType.DOCUMENT -> { /* Do nothing */ }
            FileType.NONE -> { /* Do nothing */ }
            else -> { /* Do nothing */ }
        }
    }

    // An unknown id is ignored. The name and URL are written into the stored object, then
    // onSuccess marks it REFRESHED and retries. The entry stays in the map until the retry reaches
    // DOWNLOADED or fails again with an invalid URL.
    override fun fileUpdated(id: String, fileName: String?, downloadUrl: String?) {
        val fileEntry = findFile(id)
        fileEntry?.let {
            it.key.fileName = fileName
            it.key.downloadUrl = downloadUrl
            it.value.onSuccess.invoke(it.key)
        }
    }

    override fun fileUpdateFailed(id: String) {
        val fileEntry = findFile(id)
        fileEntry?.let {
            // The status is set before onFailure, so the handler reports this error and removes
            // the entry.
            it.key.status = DownloadStatus.ERROR(AttachmentFetcherError.UNKNOWN_ERROR)
            it.value.onFailure.invoke(it.key)
        }
    }

    override fun destruct() {
        // Only the jobs are cancelled; filesToRefresh and the scope are left as they are, so later
        // fetches can still launch.
        runningJobs.forEach { runningJob ->
            runningJob.cancel("DefaultAttachmentFetcher.destruct()")
        }
    }

    private fun fetchImagePreview(
        file: DownloadableFile,
        onStatusChanged: ((file: DownloadableFile) -> Unit)?,
        onProgressChanged: ((file: DownloadableFile) -> Unit)?
    ) {
        // The downloaded image data doubles as its preview
        fetch(file, { fetchedFile ->
            if (fetchedFile.status is DownloadStatus.DOWNLOADED) {
                // The preview refers to the same data, not a copy made here.
                fetchedFile.preview = fetchedFile.data
            }
            onStatusChanged?.invoke(fetchedFile)
        }, onProgressChanged)
    }

    private fun fetchVideoPreview(
        file: DownloadableFile,
        onStatusChanged: ((file: DownloadableFile) -> Unit)?
    ) {
        launchAndTrackCoroutine {
            retrieveFrameFromVideo(file) { downloadedFile ->
                onStatusChangedWithRefresh(downloadedFile, onStatusChanged) {
                    // This retries the same object that fileUpdated changed, so it uses the new
                    // downloadUrl. The retry goes through the refresh handling again, which drops
                    // the refresh entry once it ends, so a later expiry is refreshed anew.
                    fetchVideoPreview(file, onStatusChanged)
                }
            }
        }
    }

    private fun retrieveFrameFromVideo(file: DownloadableFile, onStatusChanged: ((file: DownloadableFile) -> Unit)?) {
        file.status = DownloadStatus.DOWNLOADING
        // Progress -1.0f is the same value set when a file enters REFRESHING.
        file.downloadProgress = -1.0f
        onStatusChanged?.invoke(file)
        // Skip checking unsupported formats
        file.fileName?.let {
            // The extension is lowercased with Locale.ROOT so "AVI" also matches; these formats
            // are reported as DOWNLOADED without touching the preview.
            when (it.fileExtension().lowercase(Locale.ROOT)) {
                "avi", "mpg", "mpeg", "wmv" -> {
                    file.status = DownloadStatus.DOWNLOADED
                    onStatusChanged?.invoke(file)
                    return
                }
            }
        }
        // The retriever is created only after the early return, so every instance reaches the
        // release in finally.
        val metaDataRetriever = getMediaMetadataRetriever()
        try {
            metaDataRetriever.setDataSource(file.downloadUrl)
            // The time is in microseconds: the first sync frame at or after 3 s is taken, and the
            // frame at 0 is used when that returns null.
            val frameBitmap = metaDataRetriever
                .getFrameAtTime(3000000L, MediaMetadataRetriever.OPTION_NEXT_SYNC)
                ?: metaDataRetriever.getFrameAtTime(0L)
            // A null bitmap leaves the preview null, but the file is still marked DOWNLOADED.
            file.preview = frameBitmap?.toByteArray()
            file.status = DownloadStatus.DOWNLOADED
            onStatusChanged?.invoke(file)
        } catch (e: Throwable) {
            // Only the INVALID_DOWNLOAD_URL cases lead to a refresh in onStatusChangedWithRefresh;
            // UNKNOWN_ERROR is reported as a plain failure.
            file.status = DownloadStatus.ERROR(
                when {
                    e is IllegalArgumentException -> AttachmentFetcherError.INVALID_DOWNLOAD_URL
                    e is RuntimeException && e.message == "setDataSource failed: status = 0x80000000" ->
                        AttachmentFetcherError.INVALID_DOWNLOAD_URL
                    else -> AttachmentFetcherError.UNKNOWN_ERROR
                }
            )
            onStatusChanged?.invoke(file)
        } finally {
            metaDataRetriever.release()
        }
    }

    private fun launchAndTrackCoroutine(block: suspend CoroutineScope.() -> Unit) {
        val newJob = coroutineScope.launch {
            block()
        }
        // Each job removes itself from runningJobs when it completes, so destruct() cancels only
        // the jobs still tracked. It is added first, so a job that is already done is removed too.
        runningJobs.add(newJob)
        newJob.invokeOnCompletion {
            runningJobs.remove(newJob)
        }
    }

    /**
     * Reports the file's status through onStatusChanged. When the download URL is invalid,
     * the file is first marked as refreshing and a refresh is requested; onSuccessfulRefresh
     * is executed once the refresh succeeds.
     *
     * @param file that's being processed
     * @param onStatusChanged action to be called when file download status changes
     * @param onSuccessfulRefresh action to be executed after every successful file refresh
     */
    private fun onStatusChangedWithRefresh(
        file: DownloadableFile,
        onStatusChanged: ((file: DownloadableFile) -> Unit)?,
        onSuccessfulRefresh: (() -> Unit)
    ) {
        val errorStatus = file.status as? DownloadStatus.ERROR
        if (errorStatus?.error == AttachmentFetcherError.INVALID_DOWNLOAD_URL) {
            // An existing entry means this failure came from the retry after a refresh. For
            // example: the first attempt fails and a refresh is requested, fileUpdated retries,
            // and the retry fails again. The entry is then dropped and the error reported, so a
            // URL that stays invalid is not refreshed in a loop.
            val fileEntry = findFile(file.id)
            if (fileEntry != null) {
                filesToRefresh.remove(fileEntry.key)
                onStatusChanged?.invoke(fileEntry.key)
            } else {
                file.status = DownloadStatus.REFRESHING
                file.downloadProgress = -1.0f
                onStatusChanged?.invoke(file)
                // The key is this exact object, which fileUpdated later changes in place and
                // passes to onSuccess.
                filesToRefresh[file] = object : ResultProcessor<DownloadableFile, DownloadableFile> {
                    override val onSuccess: ((DownloadableFile) -> Unit) = { refreshedFile ->
                        refreshedFile.status = DownloadStatus.REFRESHED
                        onStatusChanged?.invoke(refreshedFile)
                        onSuccessfulRefresh()
                    }
                    override val onFailure: ((DownloadableFile) -> Unit) = { failedToRefreshFile ->
                        filesToRefresh.remove(failedToRefreshFile)
                        onStatusChanged?.invoke(failedToRefreshFile)
                    }
                }
                refreshAttachment(file.id)
            }
        } else {
            if (file.status == DownloadStatus.DOWNLOADED) {
                findFile(file.id)?.let {
                    filesToRefresh.remove(it.key)
                }
            }
            onStatusChanged?.invoke(file)
        }
    }

    // A linear scan that returns the first entry whose file id matches, or null.
    private fun findFile(id: String) = filesToRefresh.entries.firstOrNull { it.key.id == id }
}
