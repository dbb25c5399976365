package com.daldario.cloud.ui.views.formatter.markdown

/**
 * startIndex is a var, so a plan's position can change after construction; all index checks read
 * its current value.
 */
internal abstract class FormatPlan(var startIndex: Int) {

    /**
     * Checks validity of format plan by itself
     */
    open fun invalidateSelf(text: CharSequence) = false

    /**
     * Other format plan invalidates this one
     */
    abstract fun invalidateOther(other: FormatPlan): Boolean

    /**
     * Format plan have to ignore format escape char if such character placed right before start index
     */
    abstract fun isEscapeAffects(escapeIndex: Int): Boolean

    /**
     * Is character need to be removed from text
     */
    open fun isCharacterForRemove(index: Int, textLength: Int) = startIndex == index
}
