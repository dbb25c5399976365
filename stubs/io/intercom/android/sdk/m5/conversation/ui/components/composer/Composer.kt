// Stand-in for the Intercom SDK's composer types: the composer's input kinds and the media that it sends, a GIF
// from the gallery or picked media.
package io.intercom.android.sdk.m5.conversation.ui.components.composer

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

enum class ComposerInputType { TEXT, GIF, MEDIA, NONE }

sealed class MediaData : Parcelable {
  data class Gif(val width: Int, val height: Int, val gifUrl: String, val attribution: String) : MediaData() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeInt(GIF)
      dest.writeInt(width)
      dest.writeInt(height)
      dest.writeString(gifUrl)
      dest.writeString(attribution)
    }
  }

  data class Media(val uri: Uri, val mimeType: String?) : MediaData() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeInt(MEDIA)
      dest.writeString(uri.toString())
      dest.writeString(mimeType)
    }
  }

  override fun describeContents() = 0

  companion object {
    private const val GIF = 0
    private const val MEDIA = 1

    @JvmField
    val CREATOR = object : Parcelable.Creator<MediaData> {
      override fun createFromParcel(source: Parcel): MediaData = when (source.readInt()) {
        GIF -> Gif(source.readInt(), source.readInt(), source.readString()!!, source.readString()!!)
        else -> Media(Uri.parse(source.readString()), source.readString())
      }

      override fun newArray(size: Int) = arrayOfNulls<MediaData>(size)
    }
  }
}
