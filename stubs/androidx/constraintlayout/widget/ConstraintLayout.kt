// Stand-in for androidx.constraintlayout's ConstraintLayout: it lays children out as a FrameLayout does; its
// LayoutParams hold the constraints but nothing solves them.
package androidx.constraintlayout.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

open class ConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  FrameLayout(context, attrs, defStyleAttr) {

  /**
   * These extend FrameLayout's params here; ConstraintLayout's extend MarginLayoutParams, so
   * gravity is not among them.
   */
  open class LayoutParams(width: Int, height: Int) : FrameLayout.LayoutParams(width, height) {
    @JvmField var topToTop = UNSET
    @JvmField var topToBottom = UNSET
    @JvmField var bottomToBottom = UNSET
    @JvmField var startToStart = UNSET
    @JvmField var endToEnd = UNSET
    @JvmField var leftToLeft = UNSET
    @JvmField var rightToRight = UNSET
    @JvmField var horizontalBias = 0.5f
    @JvmField var goneTopMargin = GONE_UNSET
    @JvmField var goneBottomMargin = GONE_UNSET

    companion object {
      const val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT
      const val WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT
      const val PARENT_ID = 0
      const val UNSET = -1
      const val GONE_UNSET = Int.MIN_VALUE
    }
  }
}
