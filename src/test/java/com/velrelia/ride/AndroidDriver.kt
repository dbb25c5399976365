/*
 * Keeps its own stack of Robolectric ActivityControllers in place of the system back stack. launch
 * builds and sets up an activity for an intent that names, or resolves to, an Activity class of
 * this app, and puts every other intent in outside. settle loops over idling the main looper,
 * launching what was started and closing finishing screens until nothing is left to do. close
 * returns a screen's result to its caller and resumes the screen below.
 */
package com.velrelia.ride

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Plays Android's part for a run or a test: starts the app's activities that its code starts,
 * hands a finished activity's result to the one that started it for a result, and keeps the
 * intents meant for other apps in [outside].
 */
class AndroidDriver(private val context: Context) {
  /**
   * requestCode is -1 when the activity was not started for a result. caller is the activity that
   * was on top when this one was launched.
   */
  private class Screen(val controller: ActivityController<out Activity>, val requestCode: Int, val caller: Activity?)

  private val stack = ArrayList<Screen>()
  val outside = mutableListOf<Intent>()

  val top: Activity?
    get() = stack.lastOrNull()?.controller?.get()

  fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
    launch(Intent(intent ?: Intent()).setClass(context, cls), -1)
    settle()
    /**
     * Returns the newest instance of cls. If that activity finished during settle, last throws
     * NoSuchElementException.
     */
    @Suppress("UNCHECKED_CAST")
    return stack.last { cls.isInstance(it.controller.get()) }.controller.get() as T
  }

  /** Delivers an intent as another app would, to the activity of this app that takes it. */
  fun deliver(intent: Intent) {
    launch(intent, -1)
    settle()
  }

  /** Runs what is queued on the main thread and the activity changes that it asked for. */
  fun settle() {
    // Each pass first handles the top activity's start for a result, then the application's plain
    // starts, then the topmost finishing screen. After any of these it starts over, because
    // launching or closing can queue more work, and it returns only when none of the three
    // applies.
    while (true) {
      shadowOf(Looper.getMainLooper()).idle()
      val started = top?.let { shadowOf(it).nextStartedActivityForResult }
      if (started != null) {
        launch(started.intent, started.requestCode)
        continue
      }
      val plain = shadowOf(context as Application).nextStartedActivity
      if (plain != null) {
        launch(plain, -1)
        continue
      }
      val finished = stack.lastOrNull { it.controller.get().isFinishing } ?: return
      close(finished)
    }
  }

  private fun launch(intent: Intent, requestCode: Int) {
    // Every launch empties the application's list of started activities, so an intent still queued
    // there is dropped rather than launched later.
    shadowOf(context as Application).clearNextStartedActivities()
    // An intent without a component is resolved through its selector if it has one, otherwise
    // through the intent itself. This is how a mail selector or a wallet URL ends up in outside.
    val component = intent.component
      ?: context.packageManager.resolveActivity(intent.selector ?: intent, 0)?.activityInfo?.let { ComponentName(it.packageName, it.name) }
    val cls = component?.let { runCatching { Class.forName(it.className) }.getOrNull() }
    if (cls == null || !Activity::class.java.isAssignableFrom(cls)) {
      outside.add(intent)
      return
    }
    // With CLEAR_TOP and an existing instance, every screen above that instance is only marked
    // finishing, and settle closes them later. The existing instance is not handed the new intent.
    if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
      val index = stack.indexOfFirst { cls.isInstance(it.controller.get()) }
      if (index >= 0) {
        stack.drop(index + 1).forEach { it.controller.get().finish() }
        return
      }
    }
    val caller = top
    caller?.let { stack.last().controller.pause() }
    @Suppress("UNCHECKED_CAST")
    val controller = Robolectric.buildActivity(cls as Class<Activity>, intent)
    stack.add(Screen(controller, requestCode, caller))
    controller.setup()
  }

  private fun close(screen: Screen) {
    val activity = screen.controller.get()
    screen.controller.pause().stop().destroy()
    stack.remove(screen)
    // A result is passed on only when the screen was started for one and its caller still exists.
    // It carries whatever result code and intent the finished activity set.
    if (screen.requestCode >= 0 && screen.caller != null && !screen.caller.isDestroyed) {
      shadowOf(screen.caller).callOnActivityResult(
        screen.requestCode, shadowOf(activity).resultCode, shadowOf(activity).resultIntent
      )
    }
    val next = stack.lastOrNull() ?: return
    // A screen below that is itself finishing stays paused, and the next settle pass closes it.
    if (!next.controller.get().isFinishing) next.controller.resume()
  }
}
