/*
 * Configures the scroll-down button: fast scroll is enabled with delta 3, and a replaceable
 * factory inflates the scroll_button layout, whose target view is scrollDownFb.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.daldario.cloud.ui.R

@Deprecated("Will be removed in future release")
class FastScrollUIProvider: UIProvider<FastScrollUIProvider.ChatFastScrollFactory, Unit, Unit>() {

    var uiConfig = ChatFastScrollConfig(true).apply {
        enabled = true
        delta = 3
    }

    override var overrideFactory: ChatFastScrollFactory = ChatFastScrollFactory.Defaults()

    interface ChatFastScrollFactory : UIInfoFactory {

        override fun info(): ViewInfo = ViewInfo(R.layout.scroll_button, R.id.scrollDownFb)

        // Inflated without attaching to parent, so the caller adds the returned view.
        fun create(context: Context, parent: ViewGroup): View = LayoutInflater.from(context).inflate(info().layoutRes,parent, false)

        class Defaults: ChatFastScrollFactory
    }
}
