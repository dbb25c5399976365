/*
 * Reports whether the device declares any camera feature through the package manager.
 */
package com.daldario.cloud.ui.utils

import android.content.Context
import android.content.pm.PackageManager

@Deprecated("Will be removed in a future release")
internal class CameraUtils {
  companion object {
    fun isCameraAvailable(context: Context?): Boolean {
      // A null context yields false instead of throwing.
      return if (context != null) context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) else false
    }
  }
}
