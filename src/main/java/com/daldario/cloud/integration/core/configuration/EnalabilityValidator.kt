/*
 * Answers feature-flag queries with a nullable result, so unknown features can stay undecided.
 */
package com.daldario.cloud.integration.core.configuration

/**
 * Tells whether a feature is enabled; [fallback] answers for a feature it does not know.
 */
interface EnalabilityValidator {
    fun isEnabled(name: String, fallback: Boolean? = null, extraData: Any? = null): Boolean?
}
