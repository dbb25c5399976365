// Stand-in for React Native's ReactContext: the current activity, activity results handed to the
// modules' listeners, and the JavaScript modules, whose calls are kept in jsEvents since no JavaScript runs.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import java.lang.reflect.Proxy

open class ReactContext(base: Context) : ContextWrapper(base) {
  private val activityEventListeners = mutableListOf<ActivityEventListener>()

  /** Each call made on a JavaScript module: its name and its arguments. */
  val jsEvents = mutableListOf<Pair<String, List<Any?>>>()

  /**
   * Held strongly here; React Native keeps the current activity as a weak reference.
   */
  var currentActivity: Activity? = null

  fun addActivityEventListener(listener: ActivityEventListener) {
    activityEventListeners.add(listener)
  }

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    activityEventListeners.toList().forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
  }

  fun startActivityForResult(intent: Intent, code: Int, bundle: Bundle?): Boolean {
    val activity = checkNotNull(currentActivity) { "no current activity" }
    activity.startActivityForResult(intent, code, bundle)
    return true
  }

  fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
    jsInterface.cast(Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
      jsEvents.add(method.name to (args?.toList() ?: emptyList()))
      null
    })
}

class ReactApplicationContext(base: Context) : ReactContext(base)

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule {
  val currentActivity: Activity?
    get() = reactApplicationContext.currentActivity
}
