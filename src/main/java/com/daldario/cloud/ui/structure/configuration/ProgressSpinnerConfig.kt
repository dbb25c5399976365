/*
 * Holds a spinner color, null by default, and a background drawable for the progress spinner.
 */
package com.daldario.cloud.ui.structure.configuration

import android.graphics.drawable.Drawable

import com.daldario.cloud.ui.views.adapters.BasicUIAdapter

@Deprecated(message = "Will be removed in future release")
class ProgressSpinnerConfig : BasicUIAdapter {
    var spinnerColor: Int? = null
    override var uiBackground: Drawable? = null
}
