/*
 * Configures and builds the carousel chat element. Internal setup calls hold the carousel styles
 * and translation strings, and a replaceable factory inflates the carousel layout.
 * getCarouselViewHolder inflates through overrideFactory, sets margins, and wraps the view in a
 * CarouselViewHolder with the current styles and a copy of the translations. Setup calls should
 * come before holders are built, because each holder receives the values current at its creation.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.graphics.Color

import com.daldario.cloud.core.utils.getPx
import com.daldario.cloud.integration.messenger.carousel.Card
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.viewholder.carousel.CarouselColors
import com.daldario.cloud.ui.viewholder.carousel.CarouselStyles
import com.daldario.cloud.ui.viewholder.controllers.UIElementController
import com.daldario.cloud.ui.views.chatelement.CarouselViewHolder
import com.daldario.cloud.ui.views.chatelement.ChatElementOptionsAdapter

class CarouselUIProvider :
        UIProvider<CarouselUIProvider.CarouselFactory, ChatElementOptionsAdapter, List<Card>>() {

    internal fun setupColors(
            cardButtonTextColor: Int?,
            cardButtonBackgroundColor: Int?
    ) {
        // A null argument falls back to the default color rather than keeping an earlier setting,
        // so calling with (null, null) resets both button colors; copy keeps all other style
        // fields.
        styles = styles.copy(
                colors = styles.colors.copy(
                        cardButtonTextColor = cardButtonTextColor?.let { Color(it) }
                                ?: CarouselColors.DEFAULTS.cardButtonTextColor,
                        cardButtonBackgroundColor = cardButtonBackgroundColor?.let { Color(it) }
                                ?: CarouselColors.DEFAULTS.cardButtonBackgroundColor
                )
        )
    }

    private var styles: CarouselStyles = CarouselStyles.DEFAULTS

    override var overrideFactory: CarouselFactory = CarouselFactory.Defaults()

    private val translations: MutableMap<TranslationsKeys, String> = mutableMapOf()
    /**
     * A later entry overwrites an earlier one with the same key, and keys that are not passed keep
     * their previous text.
     */
    internal fun setupTranslations(vararg entries: Pair<TranslationsKeys, String>) {
        entries.forEach {
            translations[it.first] = it.second
        }
    }

    internal fun getCarouselViewHolder(parent: ViewGroup, elementController: UIElementController): CarouselViewHolder {
        val view = overrideFactory.create(parent.context, parent)
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            topMargin = getPx(12)
            leftMargin = getPx(16)
            rightMargin = getPx(16)
        }
        // toMap hands the holder a snapshot, so later setupTranslations calls do not change
        // holders that already exist.
        return CarouselViewHolder(view, styles, translations.toMap(), elementController)
    }

    interface CarouselFactory : UIInfoFactory {
        /**
         * Default ViewInfo naming the carousel layout and the compose view inside it; an override
         * can return another layout, which create then inflates.
         */
        override fun info(): ViewInfo = ViewInfo(
                layoutRes = R.layout.carousel,
                innerActiveViewId = R.id.carousel_compose_view
        )

        fun create(context: Context, parent: ViewGroup): View {
            // attachToRoot is false, so the view gets layout params derived from parent without
            // being added to it, and the margin step above relies on those params.
            return LayoutInflater.from(context).inflate(info().layoutRes, parent, false)
        }

        open class Defaults : CarouselFactory
    }

}
