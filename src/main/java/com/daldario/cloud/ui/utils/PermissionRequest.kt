/*
 * Holds a mutable permission name and request code, both with defaults.
 */
package com.daldario.cloud.ui.utils

@Deprecated("Will be removed in a future release")
internal open class PermissionRequest(var permission: String = "", var requestCode: Int = 0)
