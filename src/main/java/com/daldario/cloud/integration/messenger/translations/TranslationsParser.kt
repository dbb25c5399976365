/*
 * Maps translations JSON onto TranslationsResponse with a new Gson for each call; malformed JSON
 * makes Gson throw.
 */
package com.daldario.cloud.integration.messenger.translations

import com.google.gson.Gson

/**
 * Reads translations JSON; keys missing from it stay null.
 */
class TranslationsParser {
    fun parse(json: String): TranslationsRepository.TranslationsResponse =
        Gson().fromJson(json, TranslationsRepository.TranslationsResponse::class.java)
}
