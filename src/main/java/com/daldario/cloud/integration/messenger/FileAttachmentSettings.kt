/*
 * Turns a deployment's attachment profile into three groups of MIME types (image, video and the
 * rest), and the has-methods test each group for emptiness.
 */
package com.daldario.cloud.integration.messenger

import com.daldario.cloud.messenger.transport.core.FileAttachmentProfile

/**
 * The MIME types a deployment allows for attachments, split into images, videos and the rest. An
 * enabled profile without types allows every type.
 */
class FileAttachmentSettings(profile: FileAttachmentProfile?) {
    /**
     * A null or disabled profile gives no types, so all three groups are empty; the wildcard list
     * makes each group non-empty.
     */
    private val types: List<String> = when {
        profile == null || !profile.enabled -> emptyList()
        profile.allowedFileTypes.isEmpty() -> listOf("image/*", "video/*", "*/*")
        else -> profile.allowedFileTypes
    }

    val imageFileTypes: Collection<String> = types.filter { it.startsWith("image/") }
    val videoFileTypes: Collection<String> = types.filter { it.startsWith("video/") }
    /**
     * Minus drops every entry found in the other groups, so from image/png and application/pdf
     * only application/pdf stays here.
     */
    val commonFileTypes: Collection<String> = types - imageFileTypes.toSet() - videoFileTypes.toSet()

    fun hasImageFileType() = imageFileTypes.isNotEmpty()
    fun hasVideoFileType() = videoFileTypes.isNotEmpty()
    fun hasCommonFileType() = commonFileTypes.isNotEmpty()
}
