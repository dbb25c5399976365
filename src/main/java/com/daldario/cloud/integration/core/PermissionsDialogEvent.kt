package com.daldario.cloud.integration.core

import com.daldario.cloud.core.utils.Event

/**
 * Asks the handler to explain why [requiredPermissions] are needed, after the user denied them.
 */
class PermissionsDialogEvent(val requiredPermissions: Array<String>) : Event("cameraPermissionDialog", data = requiredPermissions)
