// Stand-in for react-native-navigation's NavigationActivity: starts the React instance with the
// activity, makes it the current activity on resume and hands it activity results, as the library does.
package com.reactnativenavigation

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.ReactApplication

open class NavigationActivity : AppCompatActivity() {
  private val reactInstanceManager
    get() = (application as ReactApplication).reactNativeHost.reactInstanceManager

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    reactInstanceManager
  }

  /**
   * No pause is passed on, unlike the library, which pauses the React host in onPause.
   */
  override fun onResume() {
    super.onResume()
    reactInstanceManager.onHostResume(this)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    reactInstanceManager.onActivityResult(this, requestCode, resultCode, data)
  }

  override fun onDestroy() {
    super.onDestroy()
    reactInstanceManager.onHostDestroy(this)
  }
}
