// Stand-in for Jetpack Compose's ui graphics: colours, shapes, filters and bitmaps as plain values.
package androidx.compose.ui.graphics

import android.graphics.Bitmap

/** An ARGB colour. */
data class Color(val argb: Int) {
  /**
   * Only alpha can be changed; androidx's copy also takes red, green and blue.
   */
  fun copy(alpha: Float): Color = Color((argb and 0x00ffffff) or ((alpha * 255 + 0.5f).toInt() shl 24))

  companion object {
    val Black = Color(0xFF000000)
    val White = Color(0xFFFFFFFF)
    val Blue = Color(0xFF0000FF)
    val Transparent = Color(0)
  }
}

fun Color(color: Long): Color = Color(color.toInt())

class ColorFilter private constructor(val color: Color) {
  companion object {
    fun tint(color: Color): ColorFilter = ColorFilter(color)
  }
}

class ImageBitmap internal constructor(val bitmap: Bitmap)

fun Bitmap.asImageBitmap(): ImageBitmap = ImageBitmap(this)

interface Shape

val RectangleShape: Shape = object : Shape {}
