// Stand-in for Jetpack Compose's ui TextOverflow.
package androidx.compose.ui.text.style

class TextOverflow private constructor() {
  companion object {
    val Clip = TextOverflow()
    val Ellipsis = TextOverflow()
  }
}
