// Stand-in for Jetpack Compose's ui text fonts.
package androidx.compose.ui.text.font

class FontFamily private constructor(val name: String) {
  companion object {
    val Monospace = FontFamily("monospace")
  }
}

/**
 * Any weight is accepted here; Compose's FontWeight requires one from 1 to 1000.
 */
data class FontWeight(val weight: Int) {
  companion object {
    val W400 = FontWeight(400)
    val W500 = FontWeight(500)
    val W700 = FontWeight(700)
  }
}
