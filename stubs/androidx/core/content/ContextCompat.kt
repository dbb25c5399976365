// Stand-in for androidx.core's ContextCompat, with the members this code calls.
package androidx.core.content

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Process

object ContextCompat {
  @JvmStatic
  fun getDrawable(context: Context, id: Int): Drawable? = context.getDrawable(id)

  @JvmStatic
  fun getColor(context: Context, id: Int): Int = context.getColor(id)

  /**
   * Asks the platform for every permission, unlike androidx, which below API 33 answers
   * POST_NOTIFICATIONS from whether notifications are enabled.
   */
  @JvmStatic
  fun checkSelfPermission(context: Context, permission: String): Int =
    context.checkPermission(permission, Process.myPid(), Process.myUid())
}
