// Stand-in for the Intercom SDK's conversation utils: picked media read through the content resolver, and a
// typed Parcelable extra on every API level.
package io.intercom.android.sdk.m5.conversation.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import io.intercom.android.sdk.m5.conversation.ui.components.composer.MediaData

/** The media at [uri] with its type, or null when it can't be read. */
fun getImageData(uri: Uri, context: Context): MediaData? = runCatching {
  context.contentResolver.openInputStream(uri)!!.use { it.read() }
  MediaData.Media(uri, context.contentResolver.getType(uri))
}.getOrNull()

fun <T : Parcelable> getParcelableExtraCompat(intent: Intent, key: String, clazz: Class<T>): T? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(key, clazz)
  else @Suppress("DEPRECATION") intent.getParcelableExtra<Parcelable>(key)?.let { clazz.cast(it) }
