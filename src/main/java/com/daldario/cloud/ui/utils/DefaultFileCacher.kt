package com.daldario.cloud.ui.utils

import android.content.Context
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The class that is used for file operations.
 * The files are cached into the [contentDirectory] under the global cache directory for the package.
 */
@Deprecated("Will be removed in a future release")
class DefaultFileCacher(
  private val context: Context,
  private val contentDirectory: String = "Daldario-Mobile-Messenger-SDK/attachments"
) : FileCacher {

  /**
   * Save a byte array as a file in the cache.
   */
  override fun cacheFile(fileName: String, data: ByteArray): File? {
    try {
      val cacheDirectory = getCacheDirectory()
      val file = File(cacheDirectory, fileName)
      // Any earlier file with the same name is removed first, so the cache holds only the newest
      // data under that name.
      file.delete()
      if (!file.exists()) {
        file.createNewFile()
        saveData(data, file)
      }
      // If the file still exists after delete, it is returned without new data being written.
      return file
    } catch (ex: IOException) {
      //fail
    } catch (ex: SecurityException) {
      //fail
    }
    // IO and security failures both end here, so null means the file was not cached.
    return null
  }

  /**
   *  Removes all cached files from [contentDirectory]. Returns true if succeeded, false if failed
   */
  override fun cleanUpCacheDirectory(): Boolean {
    val cacheDirectory = getCacheDirectory()
    val files = cacheDirectory.listFiles()
    files.forEach { it.deleteRecursively() }
    // True only when nothing is left in the directory after the deletes.
    return cacheDirectory.list().isEmpty()
  }

  private fun getCacheDirectory(): File {
    val cacheDirectory = File(context.cacheDir, contentDirectory)
    // mkdirs does nothing when the directory already exists, so each call can recreate it after a
    // cleanup.
    cacheDirectory.mkdirs()
    return cacheDirectory
  }

  private fun saveData(data: ByteArray, file: File) {
    BufferedOutputStream(FileOutputStream(file)).use {
      it.write(data)
      it.flush()
    }
  }
}
