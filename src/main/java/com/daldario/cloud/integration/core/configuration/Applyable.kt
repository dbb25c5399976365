/*
 * Merges one configuration into another; the untyped parameter leaves type checks to implementers.
 */
package com.daldario.cloud.integration.core.configuration

/**
 * A configuration that takes over the values another one of its kind holds.
 */
interface Applyable {
    fun applyOther(other: Any?)
}
