/*
 * Registers ReactNativeRequestReviewModule with React Native as this package's only native module,
 * built on the app's ReactApplicationContext, and adds no view managers.
 */
package com.rentavel.reactnativerequestreview

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ReactNativeRequestReviewPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(ReactNativeRequestReviewModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
