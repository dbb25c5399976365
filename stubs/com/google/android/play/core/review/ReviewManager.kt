// Stand-in for the Play in-app review API, an app store's service: the flow shows nothing here and
// completes, unless a test's own call sets a failure for the request or the launch.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task

class ReviewInfo

class ReviewManager {
  fun requestReviewFlow(): Task<ReviewInfo> = Task(ReviewInfo(), requestFailure)

  fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void> = Task(null, launchFailure)

  companion object {
    var requestFailure: Exception? = null
    var launchFailure: Exception? = null
  }
}

object ReviewManagerFactory {
  @JvmStatic
  fun create(context: Context): ReviewManager = ReviewManager()
}
