/*
 * Registers one bridge module. When JS calls openMailApp, it starts whatever activity Android
 * resolves as the main e-mail app and settles the JS promise with the result: true when the
 * activity was started, or a "NO_MAIL_APP" rejection when nothing can handle the intent.
 */
package com.velrelia.ride.modules

import android.content.ActivityNotFoundException
import android.content.Intent
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.ViewManager

class MailLauncherPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(MailLauncherModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}

/**
 * JS reaches this module as "MailLauncher". It opens the device's mail app, for example to read a
 * login link that was sent by e-mail.
 */
class MailLauncherModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = "MailLauncher"

    @ReactMethod
    fun openMailApp(promise: Promise) {
        // A main-launcher intent whose selector is CATEGORY_APP_EMAIL, so the system resolves it
        // to the e-mail app's entry screen instead of a compose screen.
        val intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
        // Needed when currentActivity is null and the start goes through the application context,
        // because starting an activity outside an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            (currentActivity ?: reactApplicationContext).startActivity(intent)
            promise.resolve(true)
        } catch (e: ActivityNotFoundException) {
            // Only reached when no installed activity matches the selector; JS sees the code
            // "NO_MAIL_APP" and gets the exception as the cause.
            promise.reject("NO_MAIL_APP", "No mail app installed", e)
        }
    }
}
