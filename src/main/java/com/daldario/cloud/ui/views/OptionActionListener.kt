/*
 * Callback interface for option selection.
 */
package com.daldario.cloud.ui.views

import com.daldario.cloud.integration.bot.models.QuickOption

/**
 * Told when the user selects an option.
 */
interface OptionActionListener {
    /**
     * position is the option view's index in its parent, or -1.
     */
    fun onSelected(option: QuickOption, position: Int)
}
