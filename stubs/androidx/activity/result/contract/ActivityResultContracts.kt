// Stand-in for androidx.activity's ActivityResultContracts: the contracts this code launches.
package androidx.activity.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResult
import androidx.activity.result.PickVisualMediaRequest

class ActivityResultContracts private constructor() {

  class StartActivityForResult : ActivityResultContract<Intent, ActivityResult>() {
    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult = ActivityResult(resultCode, intent)
  }

  open class OpenDocument : ActivityResultContract<Array<String>, Uri?>() {
    override fun createIntent(context: Context, input: Array<String>): Intent =
      Intent(Intent.ACTION_OPEN_DOCUMENT).putExtra(Intent.EXTRA_MIME_TYPES, input).setType("*/*")

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
      intent.takeIf { resultCode == Activity.RESULT_OK }?.data
  }

  open class PickVisualMedia : ActivityResultContract<PickVisualMediaRequest, Uri?>() {
    sealed interface VisualMediaType
    object ImageOnly : VisualMediaType
    object VideoOnly : VisualMediaType
    object ImageAndVideo : VisualMediaType
    class SingleMimeType(val mimeType: String) : VisualMediaType

    override fun createIntent(context: Context, input: PickVisualMediaRequest): Intent {
      val type = when (val media = input.mediaType) {
        ImageOnly -> "image/*"
        VideoOnly -> "video/*"
        ImageAndVideo -> null
        is SingleMimeType -> media.mimeType
      }
      // Always uses ACTION_PICK_IMAGES; androidx falls back to a document or content picker intent
      // on devices without the system photo picker.
      return Intent(MediaStore.ACTION_PICK_IMAGES).apply {
        if (type != null) setType(type)
        else putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*")).setType("*/*")
      }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
      intent.takeIf { resultCode == Activity.RESULT_OK }?.let { it.data ?: it.clipData?.getItemAt(0)?.uri }
  }

  /** The Intent carries the permissions (ComponentActivity asks them by requestPermissions); the result maps each to whether it was granted. */
  class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, Boolean>>() {
    override fun createIntent(context: Context, input: Array<String>): Intent =
      Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, input)

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
      if (resultCode != Activity.RESULT_OK || intent == null) return emptyMap()
      val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: return emptyMap()
      val grants = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS) ?: return emptyMap()
      return permissions.zip(grants.map { it == android.content.pm.PackageManager.PERMISSION_GRANTED }).toMap()
    }

    companion object {
      const val ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS"
      const val EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS"
      const val EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"
    }
  }
}
