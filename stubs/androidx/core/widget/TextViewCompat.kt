// Stand-in for androidx.core's TextViewCompat, with the members this code calls.
package androidx.core.widget

import android.widget.TextView

object TextViewCompat {
  @JvmStatic
  fun setTextAppearance(textView: TextView, resId: Int) {
    textView.setTextAppearance(resId)
  }
}
