package com.daldario.cloud.ui.structure.configuration

import android.graphics.Typeface
import java.util.Locale

/**
 * How a message's time is shown: its [pattern] in [locale], text [size], [color] and [typeface].
 */
class TimestampStyle(val pattern: String, val size: Int, val color: Int, val typeface: Typeface?, val locale: Locale)

/**
 * Whether messages show their time, and in which [style].
 */
class TimestampConfig(val enabled: Boolean, val style: TimestampStyle)
