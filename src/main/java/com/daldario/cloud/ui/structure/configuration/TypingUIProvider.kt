/*
 * Supplies the typing indicator adapter: create asks the current overrideFactory for an instance
 * (a TypingView unless replaced) and passes it through the configure chain inherited from
 * UIProvider. baseConfig uses the constructor context only for the drawable and colors, while
 * create builds the view with its own context argument. enabled starts from the typingIndication
 * feature default, which is true in that table.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import androidx.core.content.ContextCompat
import com.daldario.cloud.core.utils.px
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.views.DrawableConfig
import com.daldario.cloud.ui.views.TypingUIAdapter
import com.daldario.cloud.ui.views.TypingView

/**
 * Customization object providing a [TypingUIAdapter].
 * @see TypingView
 */
@Deprecated("Will be removed in future release")
class TypingUIProvider(context: Context) :
    UIProvider<TypingUIProvider.TypingFactory, TypingUIAdapter, TypingView>() {

    interface TypingFactory {
        fun create(context: Context): TypingUIAdapter = TypingView(context)

        class Defaults : TypingFactory
    }

    override var overrideFactory: TypingFactory = TypingFactory.Defaults()

    var enabled: Boolean =
        UiConfigurations.FeaturesDefaults.isEnabled("typingIndication")

    init {
        baseConfig = { typingView ->
            typingView.setDrawable(
                DrawableConfig(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.typing_drawable
                    )?.mutate()
                ).apply {
                    compoundDrawablesPadding = 5.px
                }
            )
            typingView.setTextStyle(
                StyleConfig(
                    12,
                    ContextCompat.getColor(context, R.color.colorAccentGray)
                )
            )
            typingView.setMargin(16, 8, 0, 8)
            typingView
        }
    }

    fun create(context: Context): TypingUIAdapter = configure(overrideFactory.create(context))

}
