// Stand-in for React Native's ReactInstanceManager: makes the packages' native modules at start and
// hands them the current activity and activity results, as the real host does. No JavaScript runs.
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class ReactInstanceManager(context: Context, packages: List<ReactPackage>) {
  val currentReactContext = ReactApplicationContext(context)

  /** The native modules by their JavaScript name. */
  val nativeModules: Map<String, NativeModule> =
    packages.flatMap { it.createNativeModules(currentReactContext) }.associateBy { it.getName() }

  /**
   * Only records the activity; React Native also runs the modules' lifecycle listeners here.
   */
  fun onHostResume(activity: Activity) {
    currentReactContext.currentActivity = activity
  }

  fun onHostDestroy(activity: Activity) {
    if (currentReactContext.currentActivity == activity) currentReactContext.currentActivity = null
  }

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    currentReactContext.onActivityResult(activity, requestCode, resultCode, data)
  }
}
