package com.daldario.cloud.integration.utils

@Deprecated("Will be removed in a future release")
class FileUploadInfo {

    /**
     * Attachment type.
     * */
    var type = "DEFAULT"

    /**
     * Name of the file.
     * If it's empty when [filePath] is set, it is taken from the path or generated based on system time.
     */
    var name = ""

    /**
     * Size of the file, which is set when the content is set.
     */
    var size = 0
        /**
         * Only the content setter changes the size.
         */
        internal set

    @Transient
    var content: ByteArray? = null
        set(value) {
            field = value
            // Setting content to null keeps the previous size.
            value?.let { size = it.size }
        }

    internal var uploadUrl: String? = null

    /**
     * Path to the file.
     */
    var filePath: String? = null
        set(value) {
            // Name is only filled in when still empty, so set name before filePath to keep it.
            field = value
            if (name.isEmpty()) {
                // "/a/b/c.png" gives "c.png"; a null path gives "file_<millis>".
                name = value?.substringAfterLast("/") ?: "file_${System.currentTimeMillis()}"
            }
        }

    override fun toString(): String {
        return "name:$name, size:$size, uploadUrl:$uploadUrl, filePath:$filePath"
    }
}
