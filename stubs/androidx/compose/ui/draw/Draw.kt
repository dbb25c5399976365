// Stand-in for Jetpack Compose's ui draw modifiers: nothing is drawn.
package androidx.compose.ui.draw

import androidx.compose.ui.Modifier

fun Modifier.clipToBounds(): Modifier = this
