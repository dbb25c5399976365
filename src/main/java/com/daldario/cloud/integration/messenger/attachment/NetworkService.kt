/*
 * A suspending download contract; either callback may be null when the caller wants no updates.
 */
package com.daldario.cloud.integration.messenger.attachment

/**
 * Downloads a file's data, reporting its status and progress as they change.
 */
interface NetworkService {
    suspend fun download(
        file: DownloadableFile,
        onStatusChanged: ((DownloadableFile) -> Unit)?,
        onProgressChanged: ((DownloadableFile) -> Unit)?
    )
}
