/*
 * A source of a language's translations JSON, optionally from a domain.
 */
package com.daldario.cloud.integration.messenger.translations

/**
 * Gives the translations JSON of a language.
 */
interface TranslationsDataSource {
    suspend fun fetch(language: String?, domain: String? = null): String
}
