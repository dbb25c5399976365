/*
 * A Compose pager page size that takes a fixed fraction of the available space.
 */
package com.daldario.cloud.ui.utils.view

import androidx.compose.foundation.pager.PageSize
import androidx.compose.ui.unit.Density

/**
 * A pager page that fills [fraction] of the pager's width, e.g. 0.8f leaves a fifth of the next
 * card in view.
 */
class FillPageSize(private val fraction: Float) : PageSize {
    /**
     * Truncates toward zero: 1000 px at 0.8 gives 800, and 999 px gives 799 from 799.2;
     * pageSpacing is not used.
     */
    override fun Density.calculateMainAxisPageSize(availableSpace: Int, pageSpacing: Int): Int =
        (availableSpace * fraction).toInt()
}
