package com.daldario.cloud.ui.components

import com.daldario.cloud.ui.structure.configuration.StyleConfig
import com.daldario.cloud.ui.views.DrawableConfig

/**
 * The configuration for the chat bar unit.
 *
 * Note: This is now deprecated and will be removed in a future release.
 *
 * @property drawableConfig The configuration for the bar's drawable.
 * @property textStyle The style configuration for the text.
 * @property gravity The gravity configuration for the drawable and text.
 */
@Deprecated("Will be removed in a future release")
class ChatbarUnitConfig {
    /**
     * Only drawableConfig always holds a value; textStyle and gravity stay null until assigned.
     */
    var drawableConfig: DrawableConfig = DrawableConfig()
    var textStyle: StyleConfig? = null
    var gravity: Int? = null

}
