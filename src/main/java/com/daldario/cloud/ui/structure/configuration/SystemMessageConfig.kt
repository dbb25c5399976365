/*
 * A cloneable look config; a clone copies the values and, where the platform allows, gets a
 * separate drawable instance.
 */
package com.daldario.cloud.ui.structure.configuration

import android.graphics.drawable.Drawable
import com.daldario.cloud.ui.views.adapters.BasicUIAdapter

/**
 * The look of a system message: background, text style and alignment. Each view gets a clone.
 */
class SystemMessageConfig : BasicUIAdapter, Cloneable {
    override var uiBackground: Drawable? = null
    var styleConfig: StyleConfig? = null
    var alignment: Int? = null

    public override fun clone(): Any = SystemMessageConfig().also {
        // newDrawable().mutate() gives a separate drawable, so tinting one view's background
        // leaves the others alone; a drawable without constant state is shared as it is.
        it.uiBackground = uiBackground?.constantState?.newDrawable()?.mutate() ?: uiBackground
        // StyleConfig is copied by reference, so changing its fields affects every clone.
        it.styleConfig = styleConfig
        it.alignment = alignment
    }
}
