// Stand-in for react-native-config's package: its values reach this app as string resources.
package com.lugg.RNCConfig

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class RNCConfigPackage : ReactPackage {
  /**
   * No modules, unlike react-native-config, which gives JavaScript its config module.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
