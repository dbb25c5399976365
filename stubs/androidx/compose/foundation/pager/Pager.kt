// Stand-in for Jetpack Compose's foundation pager: HorizontalPager runs the content of every page at once.
package androidx.compose.foundation.pager

import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class PagerState(initialPage: Int, private val pageCountProvider: () -> Int) {
  /**
   * Writable here and never moved by the stub; androidx's is read-only and follows scrolling.
   */
  var currentPage: Int = initialPage
  val pageCount: Int get() = pageCountProvider()
}

@Composable
fun rememberPagerState(initialPage: Int = 0, pageCount: () -> Int): PagerState = PagerState(initialPage, pageCount)

interface PageSize {
  fun Density.calculateMainAxisPageSize(availableSpace: Int, pageSpacing: Int): Int
}

@Composable
fun HorizontalPager(
  state: PagerState,
  modifier: Modifier = Modifier,
  pageSize: PageSize,
  pageSpacing: Dp = 0.dp,
  snapPosition: SnapPosition,
  pageContent: @Composable (page: Int) -> Unit
) {
  for (page in 0 until state.pageCount) pageContent(page)
}
