/*
 * Speaks chat events to accessibility services. The event's translation key is resolved through
 * the TranslationProvider and, for quick replies, the option labels are appended. The text is then
 * sent as a TYPE_ANNOUNCEMENT AccessibilityEvent through the same AccessibilityManager that gates
 * the whole call.
 */
package com.daldario.cloud.ui.accessibility

import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

import com.daldario.cloud.ui.structure.providers.DefaultTranslationProvider
import com.daldario.cloud.ui.structure.providers.TranslationProvider

class AccessibilityAnnouncementManager(
    private val accessibilityManager: AccessibilityManager,
    private val translationProvider: TranslationProvider = DefaultTranslationProvider()
) {
    fun announce(event: AnnouncementEvent, options: List<String> = emptyList()) {

        // Returning here skips both the translation lookup and the event when accessibility is
        // off.
        if (!accessibilityManager.isEnabled) {
            return
        }

        var translation = translationProvider.translate(event.toTranslationKey())

        when(event) {
            AnnouncementEvent.QUICK_REPLY_OPTIONS -> {
                // If the key's text is T and the options are ["Yes", "No"], the result is "T, Yes,
                // No"; every other event ignores options.
                translation = (listOf(translation) + options)
                    .joinToString(separator = ", ")
            }
            else -> {
                // Do nothing.
            }
        }

        val accessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
        accessibilityEvent.text.add(translation)
        accessibilityManager.sendAccessibilityEvent(accessibilityEvent)
    }
}
