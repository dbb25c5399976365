/*
 * Configures the readmore control of incoming elements. readmoreConfig starts from the feature
 * defaults for the threshold and its range. The baseConfig set in init styles a ReadmoreAdapter's
 * text, alignment, margins and background. There is no factory, so overrideFactory is Unit.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity

import androidx.core.content.ContextCompat

import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.structure.elements.IncomingElementModel
import com.daldario.cloud.ui.views.adapters.ReadmoreAdapter

@Deprecated(message = "Will be removed in future release")
class ReadmoreUIProvider(context: Context) : UIProvider<Unit, ReadmoreAdapter, IncomingElementModel>() {

    /**
     * Starts with the "ReadmoreThreshold" feature default, kept in its range.
     */
    val readmoreConfig = ReadmoreConfig(UiConfigurations.FeaturesDefaults.getDefault("ReadmoreThreshold"), UiConfigurations.FeaturesDefaults.readmoreThresholdRange)
    override var overrideFactory: Unit = Unit

    init {
        // Colors are read through the constructor's context captured here, and a new light
        // sans-serif typeface is created each time this lambda runs. Text is start-aligned with
        // margins 10, 6, 0, 12.
        baseConfig = { adapter  ->
            adapter.apply {
                setReadmoreStyle(
                    StyleConfig(
                        fontSize = 16,
                        color = ContextCompat.getColor(context, R.color.colorTextDark),
                        typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
                    )
                )
                alignReadmore(Gravity.START)
                setReadmoreMargin(10, 6, 0, 12)
                setReadmoreBackground(ColorDrawable(ContextCompat.getColor(context, R.color.incoming_back)))
            }
        }
    }


}
