/*
 * Download states are singletons, plus ERROR, which carries its cause; toString prints the simple
 * class name, e.g. DOWNLOADING.
 */
package com.daldario.cloud.integration.messenger.attachment

import com.daldario.cloud.core.utils.NRError

/**
 * Where a file's download stands.
 */
sealed class DownloadStatus {
    object NONE : DownloadStatus()
    object DOWNLOADING : DownloadStatus()
    object DOWNLOADED : DownloadStatus()
    object REFRESHING : DownloadStatus()
    object REFRESHED : DownloadStatus()

    class ERROR(val error: AttachmentFetcherError) : DownloadStatus() {
        /**
         * Uses the entry's name as the message, e.g. CONNECTION_ERROR.
         */
        fun toNRError() = NRError("attachment_download_error", error.name)

        override fun toString() = "ERROR($error)"
    }

    override fun toString(): String = this::class.simpleName ?: "DownloadStatus"
}
