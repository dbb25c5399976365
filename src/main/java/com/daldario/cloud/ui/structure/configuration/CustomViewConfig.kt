/*
 * An open config type that specific views can extend; both members start null and can be changed.
 */
package com.daldario.cloud.ui.structure.configuration

import android.graphics.drawable.Drawable
import com.daldario.cloud.ui.views.adapters.BasicUIAdapter

/**
 * The look of a custom view: its text style and background.
 */
open class CustomViewConfig : BasicUIAdapter {
    var styleConfig: StyleConfig? = null
    /**
     * Overrides BasicUIAdapter's background, so this config can be passed wherever a
     * BasicUIAdapter is expected.
     */
    override var uiBackground: Drawable? = null
}
