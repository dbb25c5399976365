/*
 * Uploads strip: a floating text view that can be told to ignore updates.
 */
package com.daldario.cloud.ui.views

import android.content.Context

/**
 * The strip that shows the state of file uploads.
 */
@Deprecated("Will be removed in a future release")
interface UploadsCmpAdapter : FloatingTextCmpAdapter<CharSequence?> {
    fun setShowNotifications(show: Boolean) {}
}

@Deprecated("Will be removed in a future release")
class UploadsStrip(context: Context) : FloatingTextCmpView<CharSequence?>(context), UploadsCmpAdapter {
    private var showNotifications = true

    override fun setShowNotifications(show: Boolean) {
        showNotifications = show
    }

    override fun update(data: CharSequence?) {
        // Updates made while notifications are off are dropped rather than kept, and the current
        // text stays as it was.
        if (showNotifications) text = data
    }
}
