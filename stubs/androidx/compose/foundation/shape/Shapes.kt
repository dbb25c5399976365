// Stand-in for Jetpack Compose's foundation shapes.
package androidx.compose.foundation.shape

import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class RoundedCornerShape(
  val topStart: Dp = 0.dp,
  val topEnd: Dp = 0.dp,
  val bottomEnd: Dp = 0.dp,
  val bottomStart: Dp = 0.dp
) : Shape {
  constructor(size: Dp) : this(size, size, size, size)
}

/**
 * A plain Shape here, not androidx's 50% RoundedCornerShape.
 */
val CircleShape: Shape = object : Shape {}
