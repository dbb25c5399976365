/*
 * Loads translations remotely, falling back to a second language and then to a bundled file, and
 * parses whichever JSON arrives into a TranslationsResponse.
 */
package com.daldario.cloud.integration.messenger.translations

@Deprecated(message = "Will be removed in a future release")
class TranslationsRepositoryImpl(
    private val remoteDataSource: TranslationsDataSource = TranslationsRemoteDataSource(),
    private val fileDataSource: TranslationsDataSource,
    private val parser: TranslationsParser = TranslationsParser()
) : TranslationsRepository {

    /**
     * Example: language "fr-fr", fallback "en-us"; if fr-fr fails, the recursive call fetches
     * en-us with fallback null, and if that fails too the file is read.
     */
    override suspend fun load(language: String?, fallbackLanguage: String?, domain: String?): TranslationsRepository.TranslationsResponse {
        val json = try {
            remoteDataSource.fetch(
                language = language,
                domain = domain
            )
        } catch (e: Exception) {
            // Try the fallback language once, then the bundled default file
            fallbackLanguage?.takeIf { it.isNotBlank() && it != language }?.let { fallbackLang ->
                return load(language = fallbackLang, fallbackLanguage = null, domain = domain)
            }
            fileDataSource.fetch("en_us.json")
        }
        // Parsing sits outside the try, so parser errors reach the caller.
        return parser.parse(json)
    }
}
