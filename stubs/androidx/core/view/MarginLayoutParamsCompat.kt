// Stand-in for androidx.core's MarginLayoutParamsCompat, with the members this code calls.
package androidx.core.view

import android.view.ViewGroup

object MarginLayoutParamsCompat {
  @JvmStatic
  fun setMarginEnd(lp: ViewGroup.MarginLayoutParams, marginEnd: Int) {
    lp.marginEnd = marginEnd
  }
}
