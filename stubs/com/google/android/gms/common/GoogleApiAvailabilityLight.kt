// Stand-in for Google Play services' availability check, an app store's service: it answers that
// Play services are missing unless a test's own call sets another status.
package com.google.android.gms.common

import android.content.Context

object ConnectionResult {
  const val SUCCESS = 0
  const val SERVICE_MISSING = 1
}

class GoogleApiAvailabilityLight private constructor() {
  var status = ConnectionResult.SERVICE_MISSING

  /**
   * Gives the set status without checking the device, unlike Play services, which checks it.
   */
  fun isGooglePlayServicesAvailable(context: Context): Int = status

  companion object {
    private val instance = GoogleApiAvailabilityLight()

    @JvmStatic
    fun getInstance(): GoogleApiAvailabilityLight = instance
  }
}
