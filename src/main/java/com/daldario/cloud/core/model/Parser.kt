/*
 * Generic conversion contract, implemented by DeploymentConfigParser for deployment configs.
 */
package com.daldario.cloud.core.model

/**
 * Converts an input into an output; null means the input could not be parsed.
 */
interface Parser<I, O> {
    fun parse(input: I): O?
}
