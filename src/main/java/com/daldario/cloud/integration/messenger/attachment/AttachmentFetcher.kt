/*
 * Contract for fetching an attachment's data or preview with a status callback and an optional
 * progress callback. It also receives the results of URL refreshes by file id and releases its
 * resources through destruct.
 */
package com.daldario.cloud.integration.messenger.attachment

/**
 * Fetches attachments and their previews. fileUpdated and fileUpdateFailed answer the URL refreshes
 * a fetch asked for.
 */
interface AttachmentFetcher {
    fun fetch(
        file: DownloadableFile,
        onStatusChanged: ((file: DownloadableFile) -> Unit)?,
        onProgressChanged: ((file: DownloadableFile) -> Unit)? = null
    )

    fun fetchPreview(
        file: DownloadableFile,
        onStatusChanged: ((file: DownloadableFile) -> Unit)?,
        onProgressChanged: ((file: DownloadableFile) -> Unit)? = null
    )

    fun fileUpdated(id: String, fileName: String?, downloadUrl: String?)

    fun fileUpdateFailed(id: String)

    fun destruct()
}
