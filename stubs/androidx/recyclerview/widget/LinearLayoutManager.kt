// Stand-in for androidx.recyclerview's LinearLayoutManager: children one after another, in a column or a row.
package androidx.recyclerview.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

open class LinearLayoutManager @JvmOverloads constructor(
  context: Context?,
  var orientation: Int = VERTICAL,
  var reverseLayout: Boolean = false
) : RecyclerView.LayoutManager() {

  /**
   * Any orientation but VERTICAL gives a row here; LinearLayoutManager rejects values other than
   * the two constants.
   */
  override val vertical get() = orientation == VERTICAL

  override fun arrange(children: List<View>, width: Int): List<Rect> {
    var offset = 0
    val rects = (if (reverseLayout) children.asReversed() else children).map { child ->
      val lp = child.layoutParams as ViewGroup.MarginLayoutParams
      if (vertical) {
        Rect(lp.leftMargin, offset + lp.topMargin, lp.leftMargin + child.measuredWidth, offset + lp.topMargin + child.measuredHeight)
          .also { offset = it.bottom + lp.bottomMargin }
      } else {
        Rect(offset + lp.leftMargin, lp.topMargin, offset + lp.leftMargin + child.measuredWidth, lp.topMargin + child.measuredHeight)
          .also { offset = it.right + lp.rightMargin }
      }
    }
    return if (reverseLayout) rects.asReversed() else rects
  }

  companion object {
    const val HORIZONTAL = 0
    const val VERTICAL = 1
  }
}
