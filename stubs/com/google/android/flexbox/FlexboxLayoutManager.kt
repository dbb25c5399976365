// Stand-in for Google's flexbox FlexboxLayoutManager: children in rows that wrap at the width, each row lined up
// along the main axis by justifyContent and across it by alignItems.
package com.google.android.flexbox

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class FlexboxLayoutManager(context: Context) : RecyclerView.LayoutManager() {
  /**
   * NOWRAP by default here; the library's single-argument constructor sets WRAP.
   */
  var flexWrap: Int = FlexWrap.NOWRAP
  var justifyContent: Int = JustifyContent.FLEX_START
  /**
   * FLEX_START by default here; the library's manager starts with STRETCH.
   */
  var alignItems: Int = AlignItems.FLEX_START

  override fun arrange(children: List<View>, width: Int): List<Rect> {
    fun outerWidth(child: View) = (child.layoutParams as ViewGroup.MarginLayoutParams).let { child.measuredWidth + it.leftMargin + it.rightMargin }
    fun outerHeight(child: View) = (child.layoutParams as ViewGroup.MarginLayoutParams).let { child.measuredHeight + it.topMargin + it.bottomMargin }
    val rows = ArrayList<MutableList<View>>()
    var rowWidth = 0
    for (child in children) {
      if (rows.isEmpty() || (flexWrap != FlexWrap.NOWRAP && rowWidth + outerWidth(child) > width && rows.last().isNotEmpty())) {
        rows += ArrayList<View>()
        rowWidth = 0
      }
      rows.last() += child
      rowWidth += outerWidth(child)
    }
    val placed = HashMap<View, Rect>()
    var top = 0
    for (row in rows) {
      val used = row.sumOf { outerWidth(it) }
      val height = row.maxOf { outerHeight(it) }
      // Only FLEX_END moves a row here; the library also centres and spaces rows.
      var left = when (justifyContent) {
        JustifyContent.FLEX_END -> width - used
        else -> 0
      }.coerceAtLeast(0)
      for (child in row) {
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        val y = top + lp.topMargin + when (alignItems) {
          AlignItems.FLEX_END -> height - outerHeight(child)
          else -> 0
        }
        placed[child] = Rect(left + lp.leftMargin, y, left + lp.leftMargin + child.measuredWidth, y + child.measuredHeight)
        left += outerWidth(child)
      }
      top += height
    }
    return children.map { placed.getValue(it) }
  }
}

object FlexWrap {
  const val NOWRAP = 0
  const val WRAP = 1
}

object JustifyContent {
  const val FLEX_START = 0
  const val FLEX_END = 1
}

object AlignItems {
  const val FLEX_START = 0
  const val FLEX_END = 1
}
