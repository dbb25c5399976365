/*
 * Gives view holders one object for configuration lookups and event dispatch.
 * QuickReplyViewHolder, for example, reads its quick-reply UI provider through elementUIProvider
 * and passes the controller to its adapter as the event listener.
 */
package com.daldario.cloud.ui.viewholder.controllers

import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.core.utils.EventListener
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.ui.structure.configuration.ChatElementsUIProvider
import com.daldario.cloud.ui.structure.configuration.DatestampFormatFactory
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import com.daldario.cloud.ui.structure.configuration.TimestampStyle

/**
 * What a view holder reads its settings, texts and styles from, and where it sends its events.
 */
interface UIElementController : EventListener {
    val elementUIProvider: ChatElementsUIProvider
    val datestampFormatFactory: DatestampFormatFactory

    fun isEnabled(feature: String, defaultValue: Boolean): Boolean
    fun getTextStyleConfig(): StyleConfig
    fun getTimestampStyle(): TimestampStyle
    fun getBrandingMap(): MutableMap<TranslationsKeys, String>
    /**
     * There are two overloads: this one takes only the input, and the other also takes a fallback.
     * Both may return null.
     */
    fun provide(input: String): String?
    fun provide(id: String, fallback: String?): String?
    fun getReadmoreThreshold(sourceLength: Int): Int

    override fun handleEvent(name: String, event: Event)
}
