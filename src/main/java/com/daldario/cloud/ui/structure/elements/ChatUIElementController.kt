/*
 * Adapts a configuration repository and two callbacks to the UIElementController contract. Style,
 * datestamp, timestamp and read-more settings come through the ChatUIProvider taken from the
 * repository, and feature flags and branding come from the repository directly. Events and text
 * lookups are passed to the constructor callbacks.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.ui.structure.configuration.ChatElementsUIProvider
import com.daldario.cloud.ui.structure.configuration.ChatUIProvider
import com.daldario.cloud.ui.structure.configuration.ConfigurationRepository
import com.daldario.cloud.ui.structure.configuration.DatestampFormatFactory
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import com.daldario.cloud.ui.structure.configuration.TimestampStyle
import com.daldario.cloud.ui.utils.toTranslationKeyMap
import com.daldario.cloud.ui.viewholder.controllers.UIElementController

@Deprecated("Will be removed in future release")
class ChatUIElementController(
    val configurationRepository: ConfigurationRepository<*>,
    val onHandleEvent: (Event) -> Unit,
    private val onProvide: (id: String, fallback: String?) -> String?
) :
    UIElementController {

    /**
     * Captured once at construction; the getters below walk this same provider on each call.
     */
    private val chatUIProvider: ChatUIProvider = configurationRepository.uiConfiguration

    /**
     * Resolved on first access, then cached.
     */
    override val elementUIProvider: ChatElementsUIProvider by lazy { chatUIProvider.chatElementsUIProvider }

    override fun isEnabled(feature: String, defaultValue: Boolean): Boolean {
        // A null result from the repository counts as disabled, since only an exact true passes.
        return configurationRepository.isEnabled(feature, defaultValue, null) == true
    }

    override val datestampFormatFactory: DatestampFormatFactory
        get() = chatUIProvider.datestampUIProvider.uiConfig.datestampFormatFactory

    override fun getTextStyleConfig(): StyleConfig = chatUIProvider.textStyleConfig

    override fun getTimestampStyle(): TimestampStyle = chatUIProvider.timestampUIProvider.uiConfig.style

    /**
     * The event name is ignored; only the event reaches the callback.
     */
    override fun handleEvent(name: String, event: Event) {
        onHandleEvent(event)
    }

    override fun provide(input: String): String? {
        return onProvide(input, null)
    }

    override fun provide(id: String, fallback: String?): String? {
        return onProvide(id, fallback)
    }

    /**
     * Returns the threshold only when the source reaches it: threshold 300 with length 450 gives
     * 300, and with length 200 gives 0. A null threshold gives 0.
     */
    override fun getReadmoreThreshold(sourceLength: Int): Int {
        return elementUIProvider.incomingUIProvider.readmoreUIProvider.readmoreConfig.threshold?.takeIf { sourceLength >= it }
            ?: 0
    }

    override fun getBrandingMap(): MutableMap<TranslationsKeys, String> {
        return configurationRepository.getChatSettings().branding.toTranslationKeyMap()
    }
}
