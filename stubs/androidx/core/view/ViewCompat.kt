// Stand-in for androidx.core's ViewCompat, with the members this code calls.
package androidx.core.view

import android.view.View

object ViewCompat {
  @JvmStatic
  fun getElevation(view: View): Float = view.elevation

  @JvmStatic
  fun setElevation(view: View, elevation: Float) {
    view.elevation = elevation
  }
}
