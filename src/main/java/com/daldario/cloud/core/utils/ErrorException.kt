package com.daldario.cloud.core.utils

/**
 * Carries an [NRError] through code that reports failures as exceptions.
 */
class ErrorException(val error: NRError) : Exception(error.description ?: error.reason)
