/*
 * Gives tests a started app and a promise they can inspect. RunningApp starts MainActivity through
 * AndroidDriver as it is built, so React Native's host has made the native modules before module()
 * looks one up.
 */
package com.velrelia.ride

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import org.robolectric.RuntimeEnvironment

/** The app started as Android would, with the native modules that React Native's host made for it. */
class RunningApp {
  val app = RuntimeEnvironment.getApplication() as MainApplication
  val driver = AndroidDriver(app).also { it.start(MainActivity::class.java) }
  val host = app.reactNativeHost.reactInstanceManager

  @Suppress("UNCHECKED_CAST")
  fun <T> module(name: String): T = host.nativeModules.getValue(name) as T
}

/** What JavaScript gets from a promise: the value it resolved with, or the code it was rejected with. */
class JsPromise : Promise {
  var settled = false
  var value: Any? = null
  var code: String? = null

  /**
   * Valid only after a resolve with a ReadableMap; any other value fails.
   */
  val map: Map<String, Any?>
    get() = (value as ReadableMap).toHashMap()

  override fun resolve(value: Any?) {
    // A second resolve or reject throws IllegalStateException, so a promise settled twice fails
    // the test.
    check(!settled) { "settled twice" }
    settled = true
    this.value = value
  }

  override fun reject(code: String, message: String?) {
    check(!settled) { "settled twice" }
    settled = true
    this.code = code
  }

  override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)
}
