// Stand-in for React Native's DefaultReactNativeHost: the architecture flags an app overrides.
package com.facebook.react.defaults

import android.app.Application
import com.facebook.react.ReactNativeHost

abstract class DefaultReactNativeHost(application: Application) : ReactNativeHost(application) {
  protected open val isNewArchEnabled: Boolean = false

  protected open val isHermesEnabled: Boolean = true
}
