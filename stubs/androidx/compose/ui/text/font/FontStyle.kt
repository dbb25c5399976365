// Stand-in for Jetpack Compose's FontStyle: normal or italic text.
package androidx.compose.ui.text.font

enum class FontStyle { Normal, Italic }
