// Stand-in for androidx.multidex: on the JVM every class is on one class path, so nothing is installed.
package androidx.multidex

import android.content.Context

object MultiDex {
  @JvmStatic
  fun install(context: Context) {}
}
