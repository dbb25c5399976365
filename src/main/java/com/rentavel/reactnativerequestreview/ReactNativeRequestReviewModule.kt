/*
 * Exposes a React Native bridge method that asks Google Play to show the in-app review dialog and
 * settles the JavaScript promise with the outcome. requestReview checks Play services availability
 * first, then requests review info, launches the review flow on the current activity, and resolves
 * or rejects from nested completion listeners. Each failure path rejects with its own code.
 */
package com.rentavel.reactnativerequestreview

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.play.core.review.ReviewManagerFactory

class ReactNativeRequestReviewModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    // JavaScript finds this module under NAME on NativeModules.
    return NAME
  }

  @ReactMethod
  fun requestReview(promise: Promise) {
    Log.d("RequestReview", "Requesting review")

    val googleApiAvailability = GoogleApiAvailabilityLight.getInstance()
    val status = googleApiAvailability.isGooglePlayServicesAvailable(reactApplicationContext)

    // Any status other than SUCCESS (missing, outdated or disabled services) rejects before a
    // review manager is created.
    if(status != ConnectionResult.SUCCESS) {
      promise.reject("GMS_UNAVAILABLE", "Google Api not available")
      return
    }

    val reviewManager = ReviewManagerFactory.create(reactApplicationContext)
    val reviewInfoTask = reviewManager.requestReviewFlow()

    reviewInfoTask.addOnCompleteListener { task ->
      if (task.isSuccessful) {
        val reviewInfo = task.result
        // The activity is read only after the async request completes; if it was destroyed
        // meanwhile it is null and ACTIVITY_GONE rejects.
        this.currentActivity?.let {
          val flowTask = reviewManager.launchReviewFlow(it, reviewInfo)

         flowTask.addOnCompleteListener {
           if(it.isSuccessful) {
             // Review Success
             Log.d("Review", "Request was successful");
             // Resolves with no value; the promise only signals that the flow finished without
             // error.
             promise.resolve(null)
           } else {
             // Review Failure

             val message = it.exception?.message ?: "Launching review flow failed"

             promise.reject("LAUNCH_REVIEW_FAILED", message, it.exception)
           }
         }

        } ?: run {

          promise.reject("ACTIVITY_GONE", "Activity no longer available")

        }
      } else {

        // Flow COULD NOT be initialised
        Log.e("RequestReview", "Error requesting review: ${task.exception?.message}")
        val message = task.exception?.message ?: "Review request failed with unknown error"
        promise.reject("REQUEST_REVIEW_FAILED", message, task.exception)

      }
    }
  }

  companion object {
    const val NAME = "ReactNativeRequestReview"
  }
}
