// Stand-in for SoLoader: React Native's native libraries do not exist here, so nothing is loaded.
package com.facebook.soloader

import android.content.Context

interface ExternalSoMapping

object SoLoader {
  var isInitialized = false
    private set

  @JvmStatic
  fun init(context: Context, mapping: ExternalSoMapping?) {
    isInitialized = true
  }
}
