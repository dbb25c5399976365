/*
 * Joins language and country with a hyphen, dropping empty parts, then lowercases the result; e.g.
 * pt and BR give pt-br.
 */
package com.daldario.cloud.integration.messenger.translations

import java.util.Locale

/**
 * Gives the language code that translations are asked for, e.g. "fr-fr" for Locale.FRANCE and
 * "fr" for a locale without a country.
 */
class TranslationsLocaleParser {
    fun parse(locale: Locale): String =
        listOf(locale.language, locale.country).filter { it.isNotEmpty() }.joinToString("-").lowercase()
}
