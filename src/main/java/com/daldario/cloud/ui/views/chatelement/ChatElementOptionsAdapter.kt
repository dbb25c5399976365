/*
 * Declares a quick-options container. The default view casts the implementer itself to View, so an
 * implementer that is not a View must override view, or the cast throws.
 */
package com.daldario.cloud.ui.views.chatelement

import android.view.View
import com.daldario.cloud.integration.bot.models.QuickOption
import com.daldario.cloud.ui.adapter.QuickOptionsAdapter

/**
 * A container that lists an element's quick options through a [QuickOptionsAdapter].
 */
@Deprecated("Will be removed in a future release")
interface ChatElementOptionsAdapter {
    val view: View
        get() = this as View

    fun setItems(dataItems: List<QuickOption>?)
    fun setOptionsAdapter(adapter: QuickOptionsAdapter)
    fun clear()
}
