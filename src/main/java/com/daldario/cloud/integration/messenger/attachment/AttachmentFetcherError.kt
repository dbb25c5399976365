/*
 * Reasons an attachment download can fail, carried by DownloadStatus.ERROR.
 */
package com.daldario.cloud.integration.messenger.attachment

enum class AttachmentFetcherError { INVALID_DOWNLOAD_URL, UNKNOWN_ERROR, CONNECTION_ERROR, INVALID_FILE_STATUS }
