// Stand-in for Jetpack Compose's animation: an animated colour holds its initial value, as nothing is drawn.
package androidx.compose.animation

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

@Composable
fun InfiniteTransition.animateColor(
  initialValue: Color,
  targetValue: Color,
  animationSpec: InfiniteRepeatableSpec<Color>,
  label: String = "ColorAnimation"
): State<Color> = mutableStateOf(initialValue)
