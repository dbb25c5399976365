/*
 * Holds style settings for persistent options: an optionsStyleConfig that starts empty, and a
 * replaceable contentStyleConfig function that gives an ExtendedBubbleContentUIAdapter
 * incoming-style backgrounds and padding.
 */
package com.daldario.cloud.ui.structure.configuration

import androidx.core.content.ContextCompat

import com.daldario.cloud.core.utils.getPx
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.views.adapters.ExtendedBubbleContentUIAdapter

/**
 *
 * Configures the following options elements:
 * 1. Options Display - see [PersistentOptionsUIProvider.optionsStyleConfig]
 */
@Deprecated(message = "Will be removed in future release")
class PersistentOptionsUIProvider: UIProvider<UIInfoFactory, Unit, Unit> () {
    var optionsStyleConfig: StyleConfig = StyleConfig.empty()



    /**
     * A null adapter yields null. Otherwise, mutate() keeps changes to these drawables from
     * reaching other drawables loaded from the same resources. Text gets getPx(10) on every side,
     * and the bubble gets only getPx(5) at the bottom.
     */
    var contentStyleConfig: (ExtendedBubbleContentUIAdapter?) -> ExtendedBubbleContentUIAdapter? = { adapter ->
        adapter?.apply {
            textBackground = ContextCompat.getDrawable(uiContext, R.drawable.incoming_text_back)?.mutate()
            uiBackground = ContextCompat.getDrawable(uiContext, R.drawable.incoming_persistent_back)?.mutate()
            setTextPadding(getPx(10), getPx(10), getPx(10), getPx(10))
            setBubblePadding(0, 0, 0, getPx(5))
        }
    }

    override var overrideFactory: UIInfoFactory = object : UIInfoFactory {}

}
