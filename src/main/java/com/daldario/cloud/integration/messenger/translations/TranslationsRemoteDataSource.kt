/*
 * Downloads a language's translations JSON on the IO dispatcher, choosing the scheme from the
 * domain and failing on any answer other than 200.
 */
package com.daldario.cloud.integration.messenger.translations

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches a language's translations from the service at the account's domain. A server on this
 * machine speaks plain HTTP. Throws when the language or domain is missing or the fetch fails.
 */
class TranslationsRemoteDataSource : TranslationsDataSource {
    override suspend fun fetch(language: String?, domain: String?): String = withContext(Dispatchers.IO) {
        requireNotNull(language) { "No language to fetch" }
        requireNotNull(domain) { "No domain to fetch from" }
        // A port still matches, so localhost:8080 gets http; any other domain, including an IP
        // outside 127., gets https.
        val scheme = if (domain.startsWith("localhost") || domain.startsWith("127.")) "http" else "https"
        val connection = URL("$scheme://$domain/translations/$language.json").openConnection() as HttpURLConnection
        try {
            // Reading responseCode sends the request; any status but 200 becomes an IOException
            // that names the status.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Translations for $language: HTTP ${connection.responseCode}")
            }
            connection.inputStream.reader().use { it.readText() }
        } finally {
            // Runs on success and on a throw alike.
            connection.disconnect()
        }
    }
}
