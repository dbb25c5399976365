/*
 * Extends OptionsAdapter for options shown inline. After the base class fills the layout, the
 * layout is kept so its measured height can be reported and its option views removed later. height
 * reads 0 until setOptions has run.
 */
package com.daldario.cloud.ui.views

import android.view.View
import android.view.ViewGroup
import com.daldario.cloud.integration.bot.models.QuickOption

@Deprecated("Will be removed in a future release")
class InlineOptionsAdapter : OptionsAdapter() {
    private var containerView: ViewGroup? = null
    override val height: Int
        get() = containerView?.measuredHeight ?: 0
    private var isPersistent = true

    override fun setOptions(
        layout: ViewGroup,
        optionsList: List<QuickOption>?,
        optionLayoutRes: Int,
        optionTextResId: Int,
        optionsProperties: OptionsProperties
    ) {
        super.setOptions(layout, optionsList, optionLayoutRes, optionTextResId, optionsProperties)
        this.containerView = layout
    }

    fun setOptions(
        layout: ViewGroup,
        optionsList: List<QuickOption>?,
        isPersistent: Boolean = true,
        optionLayoutRes: Int,
        optionTextResId: Int,
        optionsProperties: OptionsProperties
    ) {
        // The flag stays in effect for later calls to the five-argument setOptions, which never
        // reset it. When it is false, the container is emptied after the base class has handled a
        // click.
        this.isPersistent = isPersistent
        setOptions(layout, optionsList, optionLayoutRes, optionTextResId, optionsProperties)
    }

    override fun onOptionClicked(optionView: View, optionsProperties: OptionsProperties) {
        super.onOptionClicked(optionView, optionsProperties)
        if (!isPersistent) this.containerView?.removeAllViews()
    }

    override fun clear() {
        super.clear()
        containerView?.removeAllViews()
    }
}
