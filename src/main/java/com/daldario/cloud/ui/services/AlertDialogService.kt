package com.daldario.cloud.ui.services

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.structure.providers.DefaultTranslationProvider
import com.daldario.cloud.ui.structure.providers.TranslationProvider

/**
 * A service for showing alert dialogs.
 *
 * @property context Context for creating the dialogs.
 */
@Deprecated("Will be removed in a future release")
internal class AlertDialogService(
    private val context: Context,
    private val translationProvider: TranslationProvider = DefaultTranslationProvider(),
) {

    /**
     * Shows a dialog asking for camera permissions, with a button that opens the app's settings.
     */
    fun showCameraPermissionsDialog() {
        // A missing applicationInfo yields an empty package name rather than a crash. Inside
        // apply, this is that package name, and the Settings button captures it.
        context.applicationInfo?.packageName.orEmpty().apply {
            // The title translation is a format string that receives the app's display label.
            AlertDialog.Builder(context)
                .setTitle(
                    translationProvider.translate(
                        TranslationsKeys.cameraPermissionsDialogTitle,
                        R.string.camera_permissions_dialog_title,
                    ).format(getAppName(context))
                )
                .setMessage(
                    translationProvider.translate(
                        TranslationsKeys.cameraPermissionsDialogBody,
                        R.string.camera_permissions_dialog_body,
                    )
                )
                .setIcon(R.drawable.file_selector_icon_photo)
                .setNegativeButton(
                    translationProvider.translate(TranslationsKeys.cancel),
                    null
                )
                .setPositiveButton(
                    translationProvider.translate(TranslationsKeys.settings)
                ) { _, _ -> openCameraPermissionSettings(this) }
                .create()
                .show()
        }
    }

    /**
     * Opens the app's settings screen.
     *
     * @param packageName The package name of the app.
     */
    private fun openCameraPermissionSettings(packageName: String) {
        // The package: URI points the details screen at this app, where the user can grant the
        // camera permission.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            val uri = Uri.fromParts("package", packageName, null)
            data = uri
        }
        context.startActivity(intent)
    }

    /**
     * Gets the app's name.
     *
     * @param context Context for getting the app's name.
     * @return The app's name.
     */
    private fun getAppName(context: Context?): String {
        // A null context yields an empty name, so the title can still be formatted.
        return context?.let {
            val pm: PackageManager = context.packageManager
            val ai: ApplicationInfo =
                pm.getApplicationInfo(context.packageName, 0)
            pm.getApplicationLabel(ai).toString()
        }.orEmpty()
    }
}
