/*
 * Records an escape character's position; each other plan decides through isEscapeAffects whether
 * this escape cancels it, and an escape directly before another one cancels that one.
 */
package com.daldario.cloud.ui.views.formatter.markdown

// Escape character plan, invalidates the format plans it affects
internal class EscapeFormatPlan(startIndex: Int) : FormatPlan(startIndex) {

    override fun invalidateOther(other: FormatPlan): Boolean {
        return other.isEscapeAffects(startIndex)
    }

    override fun isEscapeAffects(escapeIndex: Int) = escapeIndex + 1 == startIndex

    override fun toString(): String {
        return "${EscapeFormatPlan::class.simpleName}($startIndex)"
    }
}
