// Stand-in for Jetpack Compose's ui painters: what an Image would draw.
package androidx.compose.ui.graphics.painter

import androidx.compose.ui.graphics.Color

/**
 * Empty: androidx's Painter declares intrinsicSize and onDraw.
 */
abstract class Painter

class ColorPainter(val color: Color) : Painter()
