/*
 * Queue banner: a FloatingTextCmpView whose data is the text it shows.
 */
package com.daldario.cloud.ui.views

import android.content.Context

/**
 * The banner that shows the user's place in the queue.
 */
@Deprecated("Will be removed in a future release")
interface QueueCmpAdapter : FloatingTextCmpAdapter<CharSequence?>

@Deprecated("Will be removed in a future release")
class QueueViewImp(context: Context) : FloatingTextCmpView<CharSequence?>(context), QueueCmpAdapter {
    override fun update(data: CharSequence?) {
        // A null value shows empty text, as TextView handles null text.
        text = data
    }
}
