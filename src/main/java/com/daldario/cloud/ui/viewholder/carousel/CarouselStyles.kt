/*
 * Bundles carousel colors, sizes and icons into one value, with defaults built from each part's
 * own defaults.
 */
package com.daldario.cloud.ui.viewholder.carousel

data class CarouselStyles(
  val colors: CarouselColors,
  val sizes: CarouselSizes,
  val icons: CarouselIcons
) {
  companion object {
    val DEFAULTS = CarouselStyles(
      colors = CarouselColors.DEFAULTS,
      sizes = CarouselSizes.DEFAULTS,
      icons = CarouselIcons.DEFAULTS
    )
  }
}
