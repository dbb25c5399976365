// Stand-in for Jetpack Compose's ui units: dp, sp, sizes, offsets, constraints and density.
package androidx.compose.ui.unit

import kotlin.math.roundToInt

data class Dp(val value: Float) : Comparable<Dp> {
  override fun compareTo(other: Dp): Int = value.compareTo(other.value)
}

val Int.dp: Dp get() = Dp(toFloat())
val Float.dp: Dp get() = Dp(this)

data class TextUnit(val value: Float)

val Int.sp: TextUnit get() = TextUnit(toFloat())
val Double.sp: TextUnit get() = TextUnit(toFloat())

data class IntOffset(val x: Int, val y: Int)

data class IntSize(val width: Int, val height: Int)

data class Constraints(
  val minWidth: Int = 0,
  val maxWidth: Int = Infinity,
  val minHeight: Int = 0,
  val maxHeight: Int = Infinity
) {
  companion object {
    const val Infinity = Int.MAX_VALUE
  }
}

/**
 * Compose's Density also has fontScale and converts sp; this one has neither.
 */
interface Density {
  val density: Float

  fun Dp.toPx(): Float = value * density

  fun Dp.roundToPx(): Int = toPx().roundToInt()

  fun Int.toDp(): Dp = Dp(this / density)
}

fun Density(density: Float): Density = object : Density {
  override val density = density
}
