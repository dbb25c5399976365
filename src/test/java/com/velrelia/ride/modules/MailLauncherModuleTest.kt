/*
 * Checks that openMailApp resolves true and starts exactly one intent that leaves the app, whose
 * selector asks for the email app category, so no activity of this app takes it.
 */
package com.velrelia.ride.modules

import android.content.Intent
import com.velrelia.ride.JsPromise
import com.velrelia.ride.RunningApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MailLauncherModuleTest {
  @Test
  fun openMailAppStartsTheMailApp() {
    val running = RunningApp()
    val promise = JsPromise()
    running.module<MailLauncherModule>("MailLauncher").openMailApp(promise)
    running.driver.settle()

    assertEquals(true, promise.value)
    assertEquals(setOf(Intent.CATEGORY_APP_EMAIL), running.driver.outside.single().selector!!.categories)
  }
}
