/*
 * Holds the drawable resource ids used by carousel cards, with DEFAULTS pointing at the bundled
 * open_in_new drawable.
 */
package com.daldario.cloud.ui.viewholder.carousel

import androidx.annotation.DrawableRes
import com.daldario.cloud.ui.R

data class CarouselIcons(

    /** External link icon. */

    @DrawableRes val externalLinkIcon: Int,

) {
    companion object {
        val DEFAULTS = CarouselIcons(
            externalLinkIcon = R.drawable.open_in_new,
        )
    }
}
