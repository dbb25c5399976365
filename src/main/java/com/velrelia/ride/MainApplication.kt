/*
 * Application class that sets up the React Native runtime for the navigation library and keeps a
 * list of registered activity classes. The React Native host is built once per application
 * instance. It supplies the package list, the JS entry module and the engine flags, and
 * getReactHost derives its host from it. On creation, the native library loader is set up before
 * the base startup runs, and then a messaging module is started with two string resources.
 */
package com.velrelia.ride

import android.content.Context

import androidx.multidex.MultiDex

import com.dieam.reactnativepushnotification.ReactNativePushNotificationPackage
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.intercom.reactnative.IntercomModule
import com.velrelia.ride.modules.MailLauncherPackage
import com.lugg.RNCConfig.RNCConfigPackage
import com.reactnativenavigation.NavigationApplication
import com.reactnativenavigation.react.NavigationReactNativeHost

class MainApplication : NavigationApplication(), ReactApplication {
    // List to hold a stack of once launched Activities.
    private val runningActivities: ArrayList<Class<*>> = arrayListOf()

    // Add an Activity to the stack.
    fun addActivityToStack(cls: Class<*>) {
        // Duplicate adds are ignored, so a class appears at most once, and one remove clears it
        // however many times it was added.
        if (!runningActivities.contains(cls)) {
            runningActivities.add(cls)
        }
    }

    // Remove an Activity from the stack.
    fun removeActivityFromStack(cls: Class<*>) {
        if (runningActivities.contains(cls)) {
            runningActivities.remove(cls)
        }
    }

    // Check if an Activity is in the stack.
    fun isActivityInBackStack(cls: Class<*>): Boolean {
        return runningActivities.contains(cls)
    }

    private val mReactNativeHost: ReactNativeHost = object : NavigationReactNativeHost(this@MainApplication) {

        override fun getPackages(): List<ReactPackage> {
            // The autolinked packages come first, and the three below are appended after them.
            val packages = PackageList(this).packages.toMutableList()
            packages.add(RNCConfigPackage())
            packages.add(MailLauncherPackage())
            packages.add(ReactNativePushNotificationPackage())
            return packages
        }

        override fun getJSMainModuleName(): String = "index"
        override fun getUseDeveloperSupport(): Boolean = false

        // New Architecture flags
        override val isNewArchEnabled: Boolean = false

        // Hermes is the JS engine, and the new architecture stays off.
        override val isHermesEnabled: Boolean = true
    }

    override fun getReactNativeHost(): ReactNativeHost {
      return mReactNativeHost
    }

    // Enabling multidex support
  override fun attachBaseContext(base: Context) {
      super.attachBaseContext(base)
      // Installed right after the base context is attached and before onCreate, so classes in
      // secondary dex files can load from the start.
      MultiDex.install(this)
  }

    override fun getReactHost(): ReactHost {
        return DefaultReactHost.getDefaultReactHost(applicationContext, getReactNativeHost())
    }

    override fun onCreate() {
        // Load with OpenSourceMergedSoMapping
        SoLoader.init(this, OpenSourceMergedSoMapping);

        // Runs only after the SoLoader.init call above, so native libraries load with the merged
        // mapping during the base class's startup.
        super.onCreate()

        // Initialize Intercom here
        IntercomModule.initialize(this, getString(R.string.INTERCOM_API_KEY_ANDROID), getString(R.string.INTERCOM_APP_ID))
    }
}
