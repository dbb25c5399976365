// Stand-in for Intercom's React Native module: the Intercom service cannot be had here.
package com.intercom.reactnative

import android.app.Application

object IntercomModule {
  /**
   * Does nothing, unlike Intercom's module, which sets up the SDK.
   */
  @JvmStatic
  fun initialize(application: Application, apiKey: String, appId: String) {}
}
