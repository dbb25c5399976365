/*
 * Contract for formatters that add spans to editable text and later remove them.
 */
package com.daldario.cloud.ui.views.formatter

import android.text.SpannableStringBuilder

interface TextFormatter {

    fun applyFormat(spannable: SpannableStringBuilder)

    fun clearFormat(spannable: SpannableStringBuilder)
}
