/*
 * Inline code plan that rejects itself when a backtick sits right beside either delimiter, so
 * doubled or tripled backticks are not read as inline code.
 */
package com.daldario.cloud.ui.views.formatter.markdown

internal class InlineCodeFormatPlan(
    startIndex: Int,
    endIndex: Int,
    span: Any,
    delimiterLength: Int = 1
) : CodeFormatPlan(startIndex, endIndex, span, delimiterLength) {

    override fun invalidateSelf(text: CharSequence): Boolean {
        return (text.getOrNull(startIndex - 1) == '`') ||
                (text.getOrNull(startIndex + 1) == '`') ||
                (text.getOrNull(endIndex - 1) == '`') ||
                (text.getOrNull(endIndex + 1) == '`')
    }
}
