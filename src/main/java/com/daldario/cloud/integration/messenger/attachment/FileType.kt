/*
 * Kinds of attachment, each with the lowercase extensions that identify it; OTHER and NONE list
 * none, so no extension matches them.
 */
package com.daldario.cloud.integration.messenger.attachment

/**
 * Kinds of file. Entries named after a MIME top-level type are found by it; the others by their
 * extensions.
 */
enum class FileType(val extensions: Collection<String>) {
    IMAGE(listOf("png", "jpg", "jpeg", "gif", "bmp", "webp", "heic")),
    VIDEO(listOf("mp4", "mov", "3gp", "webm", "avi", "mpg", "mpeg", "wmv")),
    AUDIO(listOf("mp3", "wav", "m4a", "aac", "ogg")),
    PDF(listOf("pdf")),
    DOCUMENT(listOf("txt", "rtf", "doc", "docx", "odt", "xls", "xlsx", "csv", "ppt", "pptx")),
    OTHER(emptyList()),
    NONE(emptyList())
}
