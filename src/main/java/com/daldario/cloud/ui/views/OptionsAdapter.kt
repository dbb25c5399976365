/*
 * Builds option views into a ViewGroup and reports clicks. setOptions stores each QuickOption in
 * its view's tag, and onOptionClicked reads it back together with the view's index.
 */
package com.daldario.cloud.ui.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daldario.cloud.integration.bot.models.QuickOption

/**
 * What an options list needs: the listener told of a selection.
 */
@Deprecated("Will be removed in a future release")
class OptionsProperties(var listener: OptionActionListener? = null)

/**
 * Shows options as views inflated into a layout; a click reports the option to the properties'
 * listener.
 */
@Deprecated("Will be removed in a future release")
open class OptionsAdapter {
    open val height: Int
        get() = 0

    open fun setOptions(
        layout: ViewGroup,
        optionsList: List<QuickOption>?,
        optionLayoutRes: Int,
        optionTextResId: Int,
        optionsProperties: OptionsProperties
    ) {
        // The layout is cleared first, so calling setOptions again replaces the options instead of
        // appending them. A null list leaves the layout empty.
        layout.removeAllViews()
        optionsList?.forEach { option ->
            val optionView = LayoutInflater.from(layout.context).inflate(optionLayoutRes, layout, false)
            optionView.findViewById<TextView>(optionTextResId)?.text = option.text
            optionView.tag = option
            optionView.setOnClickListener { onOptionClicked(it, optionsProperties) }
            layout.addView(optionView)
        }
    }

    open fun onOptionClicked(optionView: View, optionsProperties: OptionsProperties) {
        val option = optionView.tag as? QuickOption ?: return
        // The index among the parent's children: the third option gives 2, and a detached view
        // gives -1.
        val position = (optionView.parent as? ViewGroup)?.indexOfChild(optionView) ?: -1
        optionsProperties.listener?.onSelected(option, position)
    }

    open fun clear() {}
}
