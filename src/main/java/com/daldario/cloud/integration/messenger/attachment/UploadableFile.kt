/*
 * A user's attached file on its way up; id and downloadUrl stay null until set, and the file can
 * be turned into a DownloadableFile.
 */
package com.daldario.cloud.integration.messenger.attachment

import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.integration.utils.specifyFileType
import java.util.Locale

/**
 * A file the user attached and that is being uploaded; [translation] holds the texts its preview
 * shows, in [locale].
 */
class UploadableFile(
    var fileName: String?,
    val size: Long,
    var data: ByteArray? = null,
    var status: UploadStatus = UploadStatus.NONE,
    val translation: Map<TranslationsKeys, String> = emptyMap(),
    val locale: Locale? = null
) {
    var id: String? = null
    var downloadUrl: String? = null
    var preview: ByteArray? = null
    var progress: Float = 0f
    val fileType: FileType get() = specifyFileType(fileName)

    fun toDownloadableFile(): DownloadableFile =
        DownloadableFile(id ?: "", fileName, DownloadStatus.NONE, downloadUrl, size).also {
            it.data = data
            it.preview = preview
        }
}
