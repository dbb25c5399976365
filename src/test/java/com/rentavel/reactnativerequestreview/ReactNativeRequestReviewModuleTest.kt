/*
 * Checks how the review module settles its promise in each outcome of a review request. Each
 * request first checks Google Play services, then asks ReviewManager for review info, then
 * launches the flow on the top activity. Each step that fails rejects the promise with its own
 * code. The outcome is set through the availability status and the ReviewManager failure fields,
 * and the After method resets them so that tests do not affect one another.
 */
package com.rentavel.reactnativerequestreview

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.play.core.review.ReviewManager
import com.velrelia.ride.JsPromise
import com.velrelia.ride.RunningApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReactNativeRequestReviewModuleTest {
  private val running = RunningApp()
  private val review = running.module<ReactNativeRequestReviewModule>("ReactNativeRequestReview")

  /**
   * The promise is returned after the call, so a test can check whether it settled at once.
   */
  private fun requestReview() = JsPromise().also { review.requestReview(it) }

  @After
  fun resetStore() {
    // Play services start out missing, which is why the first request in
    // eachFailureRejectsWithItsCode gets GMS_UNAVAILABLE.
    GoogleApiAvailabilityLight.getInstance().status = ConnectionResult.SERVICE_MISSING
    ReviewManager.requestFailure = null
    ReviewManager.launchFailure = null
  }

  @Test
  fun requestReviewLaunchesTheFlowAndResolves() {
    GoogleApiAvailabilityLight.getInstance().status = ConnectionResult.SUCCESS
    val promise = requestReview()
    // The promise settles during the call itself, with no settle, and a null code means it
    // resolved rather than rejected.
    assertTrue(promise.settled)
    assertNull(promise.code)
  }

  @Test
  fun eachFailureRejectsWithItsCode() {
    assertEquals("GMS_UNAVAILABLE", requestReview().code)

    GoogleApiAvailabilityLight.getInstance().status = ConnectionResult.SUCCESS
    ReviewManager.requestFailure = Exception("not eligible")
    // Services are now available, so the failure comes from the request step.
    assertEquals("REQUEST_REVIEW_FAILED", requestReview().code)

    ReviewManager.requestFailure = null
    ReviewManager.launchFailure = Exception("flow failed")
    // The request step succeeds this time, so the failure comes from the launch.
    assertEquals("LAUNCH_REVIEW_FAILED", requestReview().code)

    ReviewManager.launchFailure = null
    // With no activity left on top, the flow has nowhere to launch, which gives ACTIVITY_GONE.
    running.driver.top!!.finish()
    running.driver.settle()
    assertEquals("ACTIVITY_GONE", requestReview().code)
  }
}
