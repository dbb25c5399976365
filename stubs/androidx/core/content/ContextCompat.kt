// Stand-in for androidx.core's ContextCompat, with the members this code calls.
package androidx.core.content

import android.content.Context
import android.graphics.drawable.Drawable

object ContextCompat {
  @JvmStatic
  fun getDrawable(context: Context, id: Int): Drawable? = context.getDrawable(id)
}
