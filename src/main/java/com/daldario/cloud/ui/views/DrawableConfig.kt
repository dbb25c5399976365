/*
 * Bundles a drawable with a location, which defaults to 0, and an optional padding that defaults
 * to null.
 */
package com.daldario.cloud.ui.views

import android.graphics.drawable.Drawable

@Deprecated("Will be removed in a future release")
class DrawableConfig(
    var drawable: Drawable? = null
) {
    var drawableLocation: Int? = 0
    var compoundDrawablesPadding: Int? = null
}
