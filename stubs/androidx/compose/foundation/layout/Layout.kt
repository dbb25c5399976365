// Stand-in for Jetpack Compose's foundation layout: Box, Column, Row and Spacer run their content at once; the size
// and padding modifiers change nothing, as nothing is drawn.
package androidx.compose.foundation.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

interface BoxScope {
  /**
   * align and weight return the receiver unchanged, so children get no alignment or weight.
   */
  fun Modifier.align(alignment: Alignment): Modifier = this
}

interface ColumnScope {
  fun Modifier.weight(weight: Float, fill: Boolean = true): Modifier = this
}

interface RowScope

private object BoxScopeInstance : BoxScope
private object ColumnScopeInstance : ColumnScope
private object RowScopeInstance : RowScope

@Composable
fun Box(modifier: Modifier = Modifier, contentAlignment: Alignment = Alignment.TopStart, content: @Composable BoxScope.() -> Unit) {
  BoxScopeInstance.content()
}

@Composable
fun Column(
  modifier: Modifier = Modifier,
  horizontalAlignment: Alignment.Horizontal = Alignment.Start,
  content: @Composable ColumnScope.() -> Unit
) {
  ColumnScopeInstance.content()
}

@Composable
fun Row(modifier: Modifier = Modifier, verticalAlignment: Alignment.Vertical = Alignment.CenterVertically, content: @Composable RowScope.() -> Unit) {
  RowScopeInstance.content()
}

@Composable
fun Spacer(modifier: Modifier) {}

class PaddingValues(val start: Dp = 0.dp, val top: Dp = 0.dp, val end: Dp = 0.dp, val bottom: Dp = 0.dp)

enum class IntrinsicSize { Min }

fun Modifier.aspectRatio(ratio: Float): Modifier = this
fun Modifier.fillMaxSize(): Modifier = this
fun Modifier.fillMaxWidth(): Modifier = this
fun Modifier.height(height: Dp): Modifier = this
fun Modifier.height(intrinsicSize: IntrinsicSize): Modifier = this
fun Modifier.width(width: Dp): Modifier = this
fun Modifier.size(size: Dp): Modifier = this
fun Modifier.wrapContentHeight(): Modifier = this
fun Modifier.wrapContentWidth(align: Alignment.Horizontal = Alignment.CenterHorizontally): Modifier = this
fun Modifier.padding(all: Dp): Modifier = this
fun Modifier.padding(horizontal: Dp = 0.dp, vertical: Dp = 0.dp): Modifier = this
fun Modifier.padding(start: Dp = 0.dp, top: Dp = 0.dp, end: Dp = 0.dp, bottom: Dp = 0.dp): Modifier = this
/**
 * The offset block is never invoked, unlike androidx, which calls it when placing.
 */
fun Modifier.offset(offset: Density.() -> IntOffset): Modifier = this
fun Modifier.imePadding(): Modifier = this
fun Modifier.statusBarsPadding(): Modifier = this
fun Modifier.navigationBarsPadding(): Modifier = this
