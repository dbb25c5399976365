// Stand-in for androidx.core's FileProvider: content URIs for files under the paths named in the provider's
// android.support.FILE_PROVIDER_PATHS meta-data, and the provider that serves them.
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import org.xmlpull.v1.XmlPullParser
import java.io.File

/**
 * No attachInfo check here; FileProvider throws SecurityException unless the provider is not
 * exported and grants URI permissions.
 */
open class FileProvider : ContentProvider() {
  override fun onCreate(): Boolean = true

  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
    val file = fileFor(uri)
    val columns = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
    val names = columns.filter { it == OpenableColumns.DISPLAY_NAME || it == OpenableColumns.SIZE }
    return MatrixCursor(names.toTypedArray(), 1).apply {
      addRow(names.map { if (it == OpenableColumns.DISPLAY_NAME) file.name else file.length() })
    }
  }

  override fun getType(uri: Uri): String {
    val extension = fileFor(uri).extension.lowercase()
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
  }

  override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
    ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode))

  override fun insert(uri: Uri, values: ContentValues?): Uri = throw UnsupportedOperationException("No external inserts")

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
    throw UnsupportedOperationException("No external updates")

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = if (fileFor(uri).delete()) 1 else 0

  private fun fileFor(uri: Uri): File {
    val root = roots(context!!, uri.authority!!)[uri.pathSegments.first()]
      ?: throw IllegalArgumentException("Unable to find configured root for $uri")
    val file = File(root, uri.pathSegments.drop(1).joinToString("/")).canonicalFile
    // Leaving the root throws IllegalArgumentException here; FileProvider throws SecurityException
    // with this message.
    require(file.path.startsWith(root.path)) { "Resolved path jumped beyond configured root" }
    return file
  }

  companion object {
    private const val META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS"

    @JvmStatic
    fun getUriForFile(context: Context, authority: String, file: File): Uri {
      val path = file.canonicalPath
      val (name, root) = roots(context, authority).entries
        .filter { (_, root) -> path == root.path || path.startsWith(root.path + "/") }
        .maxByOrNull { it.value.path.length }?.toPair()
        ?: throw IllegalArgumentException("Failed to find configured root that contains $path")
      val relative = path.substring(root.path.length).trimStart('/')
      return Uri.Builder().scheme("content").authority(authority)
        .encodedPath(Uri.encode(name) + "/" + Uri.encode(relative, "/")).build()
    }

    /** The named roots of the provider's paths XML: files-path, cache-path, external-*-path and root-path. */
    private fun roots(context: Context, authority: String): Map<String, File> {
      // The XML is read again on every call here; FileProvider caches the paths per authority.
      val info = context.packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)
        ?: throw IllegalArgumentException("Couldn't find meta-data for provider with authority $authority")
      val parser = info.loadXmlMetaData(context.packageManager, META_DATA_FILE_PROVIDER_PATHS)
        ?: throw IllegalArgumentException("Missing $META_DATA_FILE_PROVIDER_PATHS meta-data")
      val roots = HashMap<String, File>()
      while (parser.next() != XmlPullParser.END_DOCUMENT) {
        if (parser.eventType != XmlPullParser.START_TAG) continue
        // external-media-path is skipped here, though FileProvider reads it.
        val base = when (parser.name) {
          "root-path" -> File("/")
          "files-path" -> context.filesDir
          "cache-path" -> context.cacheDir
          "external-path" -> Environment.getExternalStorageDirectory()
          "external-files-path" -> context.getExternalFilesDir(null)
          "external-cache-path" -> context.externalCacheDir
          else -> null
        } ?: continue
        val name = parser.getAttributeValue(null, "name") ?: continue
        roots[name] = File(base, parser.getAttributeValue(null, "path") ?: "").canonicalFile
      }
      return roots
    }
  }
}
