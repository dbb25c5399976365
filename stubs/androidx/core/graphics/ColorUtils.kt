// Stand-in for androidx.core's ColorUtils, with the members this code calls.
package androidx.core.graphics

import android.graphics.Color

object ColorUtils {
  @JvmStatic
  fun setAlphaComponent(color: Int, alpha: Int): Int {
    require(alpha in 0..255) { "alpha must be between 0 and 255." }
    return (color and 0x00ffffff) or (alpha shl 24)
  }

  /** Mixes each ARGB channel: ratio 0 gives color1, 1 gives color2. */
  @JvmStatic
  fun blendARGB(color1: Int, color2: Int, ratio: Float): Int {
    fun mix(a: Int, b: Int) = (a * (1 - ratio) + b * ratio).toInt()
    return Color.argb(
      mix(Color.alpha(color1), Color.alpha(color2)), mix(Color.red(color1), Color.red(color2)),
      mix(Color.green(color1), Color.green(color2)), mix(Color.blue(color1), Color.blue(color2))
    )
  }
}
