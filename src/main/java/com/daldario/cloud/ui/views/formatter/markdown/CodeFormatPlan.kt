package com.daldario.cloud.ui.views.formatter.markdown

// Code format plan, also invalidated by an escape character right before its closing delimiter
internal open class CodeFormatPlan(
    startIndex: Int,
    endIndex: Int,
    span: Any,
    delimiterLength: Int = 1
) : SimpleFormatPlan(startIndex, endIndex, span, delimiterLength) {

    /**
     * An escape right before the closing delimiter also cancels the plan. For example, an escape
     * at 9 with endIndex 10 and delimiter length 1.
     */
    override fun invalidateOther(other: FormatPlan): Boolean {
        return super.invalidateOther(other) ||
                (other is EscapeFormatPlan &&
                        other.startIndex + delimiterLength == endIndex)
    }

    /**
     * Only an escape directly before the opening delimiter affects this plan.
     */
    override fun isEscapeAffects(escapeIndex: Int): Boolean {
        return escapeIndex + 1 == startIndex
    }
}
