/*
 * Builds MainActivity directly with Robolectric, not through AndroidDriver, and checks the splash
 * placed in the content frame: a radial gradient from primary_light to primary_dark behind the
 * image_splash picture. It also checks that MainApplication counts the activity in its back stack
 * from setup until it is destroyed.
 */
package com.velrelia.ride

import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun showsTheSplashAndStaysInTheStackUntilDestroyed() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = controller.get()

    val splash = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as LinearLayout
    val gradient = splash.background as GradientDrawable
    assertArrayEquals(intArrayOf(activity.getColor(R.color.primary_light), activity.getColor(R.color.primary_dark)), gradient.colors)
    assertEquals(GradientDrawable.RADIAL_GRADIENT, gradient.gradientType)
    val image = splash.getChildAt(0) as ImageView
    assertEquals(R.drawable.image_splash, shadowOf(image.drawable).createdFromResId)
    assertTrue(app.isActivityInBackStack(MainActivity::class.java))

    // Destroy is what removes the activity from the back stack count, not pause or stop.
    controller.pause().stop().destroy()
    assertFalse(app.isActivityInBackStack(MainActivity::class.java))
  }
}
