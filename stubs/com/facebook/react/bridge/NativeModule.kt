// Stand-in for React Native's bridge (this file and its neighbours): what the app's native modules call.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Intent

interface NativeModule {
  fun getName(): String
}

interface JavaScriptModule

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod(val isBlockingSynchronousMethod: Boolean = false)

/**
 * Has three methods here; React Native's Promise also has reject overloads that take only a
 * Throwable or a WritableMap.
 */
interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?)

  fun reject(code: String, message: String?, throwable: Throwable?)
}

interface ActivityEventListener {
  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

  fun onNewIntent(intent: Intent)
}

open class BaseActivityEventListener : ActivityEventListener {
  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

  override fun onNewIntent(intent: Intent) {}
}
