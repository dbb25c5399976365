/*
 * A downloadable attachment whose name, status, URL, data, preview and progress change as fetching
 * proceeds, while id and fileSize stay fixed.
 */
package com.daldario.cloud.integration.messenger.attachment

import com.daldario.cloud.integration.utils.specifyFileType

/**
 * A file that can be downloaded from downloadUrl. Equality is identity, so a file stays findable
 * as a map key while its values change. downloadProgress is a fraction; -1 means unknown.
 */
class DownloadableFile(
    val id: String,
    var fileName: String?,
    var status: DownloadStatus,
    var downloadUrl: String?,
    val fileSize: Long?
) {
    var data: ByteArray? = null
    var preview: ByteArray? = null
    var downloadProgress: Float = 0f

    /**
     * Worked out from fileName on every read, so renaming the file changes its type.
     */
    val fileType: FileType get() = specifyFileType(fileName)

    override fun toString(): String = "DownloadableFile[$id, $fileName, $status]"
}
