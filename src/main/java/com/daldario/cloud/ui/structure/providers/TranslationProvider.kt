/*
 * Three translate overloads: no fallback, a string resource id as fallback, or literal text as
 * fallback.
 */
package com.daldario.cloud.ui.structure.providers

import com.daldario.cloud.integration.messenger.translations.TranslationsKeys

/**
 * Gives the text of a translation key; a fallback (a text, or a string resource id) answers when
 * no translation is known.
 */
interface TranslationProvider {
    fun translate(key: TranslationsKeys): String
    /**
     * fallback is a string resource id, such as AttachmentMenuItemType.fallbackStringRes.
     */
    fun translate(key: TranslationsKeys, fallback: Int): String
    fun translate(key: TranslationsKeys, fallback: String): String
}
