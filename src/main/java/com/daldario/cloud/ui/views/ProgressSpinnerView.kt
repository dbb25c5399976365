/*
 * Provides a loading spinner component: a FrameLayout with one centred, indeterminate ProgressBar,
 * coloured and given a background from a ProgressSpinnerConfig.
 */
package com.daldario.cloud.ui.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.daldario.cloud.ui.components.ChatComponent
import com.daldario.cloud.ui.structure.configuration.ProgressSpinnerConfig

@Deprecated("Will be removed in a future release")
interface ProgressSpinnerViewProvider : ChatComponent<Any?> {
    fun setUiConfig(uiConfig: ProgressSpinnerConfig)
}

/**
 * The spinner shown while the chat is being prepared.
 */
@Deprecated("Will be removed in a future release")
class ProgressSpinnerView(context: Context) : FrameLayout(context), ProgressSpinnerViewProvider {

    /**
     * Indeterminate, so it animates without any progress values.
     */
    private val progressBar = ProgressBar(context).apply { isIndeterminate = true }

    init {
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override val view: View
        get() = this

    /**
     * Only non-null config fields are applied; a null colour or background keeps the current one.
     * The colour becomes a single-state tint list for the indeterminate drawable.
     */
    override fun setUiConfig(uiConfig: ProgressSpinnerConfig) {
        uiConfig.spinnerColor?.let { progressBar.indeterminateTintList = ColorStateList.valueOf(it) }
        uiConfig.uiBackground?.let { background = it }
    }
}
