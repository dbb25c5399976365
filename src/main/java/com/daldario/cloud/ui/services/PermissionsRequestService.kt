package com.daldario.cloud.ui.services

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Permissions request implementation that supports one pending request at a time
 */
@Deprecated("Will be removed in a future release")
internal class PermissionsRequestService(
    val fragment: Fragment,
    val context: Context
) : PermissionsRequest {

    private var pendingRequest: PendingRequest? = null
    private val permissionRequest: ActivityResultLauncher<Array<String>> = fragment
        .registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            pendingRequest?.let {
                // Entries for permissions outside the pending request are ignored. An empty result
                // map, as from a cancelled or interrupted request, counts as refused.
                val granted = results.isNotEmpty() && results.all { (permission, result) -> !it.permissions.contains(permission) || result }
                it.callback(granted)
                // This is cleared only after the callback runs. A request made from inside the
                // callback still sees this one pending and throws.
                pendingRequest = null
            }
        }

    override fun requestPermissions(permissions: Array<String>, result: (Boolean) -> Unit) {
        // A second request while one is in flight throws instead of queuing.
        if (pendingRequest != null) {
            throw IllegalStateException("Only one request at a time is supported")
        }
        pendingRequest = PendingRequest(permissions, result)
        permissionRequest.launch(permissions)
    }

    /**
     * Checks if the specified permissions are granted.
     */
    override fun hasPermissions(permissions: Array<String>): Boolean =
        permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    data class PendingRequest(
        val permissions: Array<String>,
        val callback: (Boolean) -> Unit
    )
}
