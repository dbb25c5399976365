// Stand-in for Jetpack Compose's TextDecoration: a line through or under text.
package androidx.compose.ui.text.style

/**
 * Unlike Compose's, these cannot be combined.
 */
enum class TextDecoration { None, Underline, LineThrough }
