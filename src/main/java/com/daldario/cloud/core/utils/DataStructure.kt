package com.daldario.cloud.core.utils

/**
 * A result: its data, or the error that kept it from being made.
 */
open class DataStructure<T>(val data: T?, val error: NRError?)
