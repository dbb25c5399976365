/*
 * Supplies the chat date separator: a config that pairs the DatestampDisplay feature flag with a
 * friendly date format factory, plus a replaceable factory that inflates the separator layout.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.adapter.FriendlyDatestampFormatFactory

@Deprecated("Will be removed in future release")
class DatestampUIProvider(context : Context): UIProvider<DatestampUIProvider.DatestampFactory, Unit, Unit>() {

    var uiConfig
            = DatestampConfig(UiConfigurations.FeaturesDefaults.isEnabled("DatestampDisplay"), FriendlyDatestampFormatFactory(context))

    override var overrideFactory: DatestampFactory = DatestampFactory.Defaults()

    interface DatestampFactory : UIInfoFactory {

        override fun info(): ViewInfo = ViewInfo(R.layout.chat_header_view,R.id.date_separator)

        // Inflates whatever info() returns, so overriding only info() changes the layout. Because
        // attachToRoot is false, the caller must add the view to parent.
        fun create(context: Context, parent: ViewGroup): View = LayoutInflater.from(context).inflate(info().layoutRes,parent, false)

        class Defaults: DatestampFactory
    }
}
