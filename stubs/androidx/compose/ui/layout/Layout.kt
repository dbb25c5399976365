// Stand-in for Jetpack Compose's ui layout: SubcomposeLayout runs its measure block once with open constraints;
// each measured slot takes its minimum size, as nothing is drawn.
package androidx.compose.ui.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

class ContentScale private constructor() {
  companion object {
    val Fit = ContentScale()
    val FillWidth = ContentScale()
    val FillBounds = ContentScale()
  }
}

interface LayoutCoordinates {
  val size: IntSize
}

/**
 * The callback is never run here, unlike androidx.
 */
fun Modifier.onGloballyPositioned(onGloballyPositioned: (LayoutCoordinates) -> Unit): Modifier = this

open class Placeable(val width: Int, val height: Int) {
  open class PlacementScope {
    fun Placeable.placeRelative(x: Int, y: Int) {}
  }
}

fun interface Measurable {
  fun measure(constraints: Constraints): Placeable
}

class MeasureResult(val width: Int, val height: Int)

interface SubcomposeMeasureScope : Density {
  fun subcompose(slotId: Any?, content: @Composable () -> Unit): List<Measurable>

  fun layout(width: Int, height: Int, placementBlock: Placeable.PlacementScope.() -> Unit): MeasureResult {
    Placeable.PlacementScope().placementBlock()
    return MeasureResult(width, height)
  }
}

@Composable
fun SubcomposeLayout(modifier: Modifier = Modifier, measurePolicy: SubcomposeMeasureScope.(Constraints) -> MeasureResult) {
  val density = LocalDensity.current
  val scope = object : SubcomposeMeasureScope, Density by density {
    override fun subcompose(slotId: Any?, content: @Composable () -> Unit): List<Measurable> {
      content()
      // One Measurable per call whatever the content emits, where androidx gives one per root
      // layout the content emits.
      return listOf(Measurable { Placeable(it.minWidth, it.minHeight) })
    }
  }
  scope.measurePolicy(Constraints())
}
