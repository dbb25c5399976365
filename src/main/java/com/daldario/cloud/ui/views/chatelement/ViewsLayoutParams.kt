/*
 * Builds ConstraintLayout params for the bubble and options views. Each getter returns a new
 * instance on every read, so a caller can change its copy without affecting other views.
 */
package com.daldario.cloud.ui.views.chatelement

import androidx.constraintlayout.widget.ConstraintLayout
import com.daldario.cloud.core.utils.getPx
import com.daldario.cloud.ui.R

@Deprecated(message = "Will be removed in a future release")
internal object ViewsLayoutParams {
    /**
     * The width matches the parent and the top is pinned to the parent. Both the left/right and
     * the start/end pairs are constrained to the parent.
     */
    val bubbleDefaultLayoutParams: ConstraintLayout.LayoutParams
        get() {
            return ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                horizontalBias = 0f
            }
        }

    val optionsDefaultLayoutParams: ConstraintLayout.LayoutParams
        get() {
            return ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The options view sits below the extended bubble view, centred between the
                // parent's start and end, with its bottom on the parent.
                topToBottom = R.id.chat_element_extended_bubble_view
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                topMargin = getPx(3)
                // If the bubble or bottom target is GONE, these zero margins replace the usual
                // ones, so no gap is left behind.
                goneTopMargin = 0
                goneBottomMargin = 0
            }
        }
}
