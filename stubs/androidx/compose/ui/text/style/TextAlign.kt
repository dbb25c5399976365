// Stand-in for Jetpack Compose's ui TextAlign.
package androidx.compose.ui.text.style

/**
 * Compose also has Left, Right, Justify, Start and End.
 */
class TextAlign private constructor() {
  companion object {
    val Center = TextAlign()
  }
}
