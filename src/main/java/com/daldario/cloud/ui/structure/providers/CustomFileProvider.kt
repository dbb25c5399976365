package com.daldario.cloud.ui.structure.providers

import android.content.Context
import androidx.core.content.FileProvider

/**
 * Access to a file to share between applications
 *
 * @see {@link FileProvider}
 *
 */

@Deprecated(message = "Will be removed in future release")
class CustomFileProvider : FileProvider() {

    companion object {

        /**
         * Package name plus a fixed suffix, e.g. "com.example.app.daldario.CustomFileProvider"; it
         * must match this provider's declared authority.
         */
        fun getAuthority(context: Context) = context.packageName + ".daldario.CustomFileProvider"
    }
}
