/*
 * Splits file names on their last dot and maps the extension to a MIME type through Android's MIME
 * map, and then to a FileType.
 */
package com.daldario.cloud.integration.utils

import android.webkit.MimeTypeMap

import com.daldario.cloud.integration.messenger.attachment.FileType

const val FILE_EXTENSION_SEPARATOR = "."

/**
 * For "a.b.txt" this returns "a.b"; a name without a dot is returned whole.
 */
fun String.fileNameWithoutExtension(): String {
    if (!this.contains(FILE_EXTENSION_SEPARATOR)) return this
    return this.substring(0, this.lastIndexOf(FILE_EXTENSION_SEPARATOR))
}

fun String.fileExtension(): String {
    if (!this.contains(FILE_EXTENSION_SEPARATOR)) return ""
    return this.substringAfterLast(FILE_EXTENSION_SEPARATOR)
}

fun specifyMimeType(fileName: String?): String? {
    return fileName?.let {
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.fileExtension())
    }
}

/**
 * The part of the MIME type before the slash, upper-cased, is tried as a FileType name; a null
 * name, an unknown extension or a failed fallback gives OTHER.
 */
fun specifyFileType(fileName: String?): FileType {
    return specifyMimeType(fileName)?.let { mimeType ->

        val typeBeforeSlash = mimeType.substring(0, mimeType.indexOf("/"))
        try {
            FileType.valueOf(typeBeforeSlash.uppercase())
        } catch (e: IllegalArgumentException) {

            // Fall back to the only file type that lists this extension, if exactly one does
            FileType.entries.singleOrNull {
                // This is non-null here because a MIME type is only found for a non-null name.
                it.extensions.contains(fileName!!.fileExtension())
            }
        }

    } ?: FileType.OTHER
}
