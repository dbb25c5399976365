// Stand-in for the Intercom SDK's gallery preview: shows nothing of the media it is given; confirm() returns that
// media under "media_data" with RESULT_OK, and leaving without confirming returns nothing.
package io.intercom.android.sdk.m5.conversation

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import io.intercom.android.sdk.m5.conversation.ui.components.composer.MediaData
import io.intercom.android.sdk.m5.conversation.utils.getParcelableExtraCompat

class GalleryPreviewActivity : ComponentActivity() {
  fun confirm() {
    setResult(RESULT_OK, Intent().putExtra(MEDIA_DATA, getParcelableExtraCompat(intent, MEDIA_DATA, MediaData::class.java)))
    finish()
  }

  companion object {
    private const val MEDIA_DATA = "media_data"

    fun createIntent(context: Context, mediaData: MediaData): Intent =
      Intent(context, GalleryPreviewActivity::class.java).putExtra(MEDIA_DATA, mediaData)
  }
}
