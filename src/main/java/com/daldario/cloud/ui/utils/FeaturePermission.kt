package com.daldario.cloud.ui.utils

import com.daldario.cloud.ui.structure.configuration.UiConfigurations

/**
 * Handles enabling or disabling of specific features.
 * Reads initial (default) values from [UiConfigurations.FeaturesDefaults].
 * @property [key] key to identify features
 * @property [defaultVal] default value of enabled state
 */
@Deprecated("Will be removed in a future release")
internal class FeaturePermission(val key: String, permission: String = "", requestCode: Int = 0) : PermissionRequest(permission, requestCode) {
  /**
   * Read once at construction, so later changes to the configured defaults do not reach this
   * instance.
   */
  val defaultVal: Boolean = UiConfigurations.FeaturesDefaults.isEnabled(key)
}
