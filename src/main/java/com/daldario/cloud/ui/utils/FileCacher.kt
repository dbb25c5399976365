/*
 * cacheFile returns a nullable File, and cleanUpCacheDirectory reports its result as a Boolean.
 */
package com.daldario.cloud.ui.utils

import java.io.File

/**
 * Keeps files in a cache directory, so other apps can open them.
 */
interface FileCacher {
    fun cacheFile(name: String, data: ByteArray): File?
    fun cleanUpCacheDirectory(): Boolean
}
