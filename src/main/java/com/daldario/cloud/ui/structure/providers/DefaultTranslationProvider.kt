package com.daldario.cloud.ui.structure.providers

import com.daldario.cloud.integration.messenger.translations.TranslationsKeys

/**
 * The default provider of texts, returns the name of the requested key.
 */
@Deprecated(message = "Will be removed in a future release")
open class DefaultTranslationProvider : TranslationProvider {

    /**
     * Every overload ignores the fallback and returns the enum constant's name.
     */
    override fun translate(key: TranslationsKeys): String = key.name

    override fun translate(key: TranslationsKeys, fallback: Int): String {
        return key.name
    }

    override fun translate(key: TranslationsKeys, fallback: String): String {
        return key.name
    }
}
