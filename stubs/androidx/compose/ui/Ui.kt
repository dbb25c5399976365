// Stand-in for Jetpack Compose's ui Modifier and Alignment: nothing is drawn, so a modifier changes nothing.
package androidx.compose.ui

import androidx.compose.runtime.Composable

interface Modifier {
  /**
   * Keeps only other, where androidx keeps both in a CombinedModifier.
   */
  infix fun then(other: Modifier): Modifier = if (other === Modifier) this else other

  companion object : Modifier
}

interface Alignment {
  interface Horizontal
  interface Vertical

  private class Place : Alignment
  private class HorizontalPlace : Horizontal
  private class VerticalPlace : Vertical

  companion object {
    val TopStart: Alignment = Place()
    val TopEnd: Alignment = Place()
    val Center: Alignment = Place()
    val Start: Horizontal = HorizontalPlace()
    val CenterHorizontally: Horizontal = HorizontalPlace()
    val CenterVertically: Vertical = VerticalPlace()
  }
}

@RequiresOptIn
annotation class ExperimentalComposeUiApi
