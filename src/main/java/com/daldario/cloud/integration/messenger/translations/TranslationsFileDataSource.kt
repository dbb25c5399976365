/*
 * Reads a bundled translations asset on the IO dispatcher, using the application context's assets;
 * domain is ignored.
 */
package com.daldario.cloud.integration.messenger.translations

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads a translations file that ships in the app's assets; language is the file's name.
 */
class TranslationsFileDataSource(context: Context) : TranslationsDataSource {
    private val assets = context.applicationContext.assets

    override suspend fun fetch(language: String?, domain: String?): String = withContext(Dispatchers.IO) {
        // A null language throws IllegalArgumentException, and an asset that is not there makes
        // open throw.
        assets.open(requireNotNull(language) { "No translations file named" }).reader().use { it.readText() }
    }
}
