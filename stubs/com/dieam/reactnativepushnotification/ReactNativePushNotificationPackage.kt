// Stand-in for react-native-push-notification's package: push messaging is a service not had here.
package com.dieam.reactnativepushnotification

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ReactNativePushNotificationPackage : ReactPackage {
  /**
   * Returns no modules; the real package returns its notification module.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
