/*
 * Contract for a buffer of outgoing messages with pause, resume and teardown.
 */
package com.daldario.cloud.integration.core

/**
 * Holds messages on their way out; pause stops handing them on until resume.
 */
interface MessageStorageController<T> {
    val count: Int
    fun pause()
    fun resume()
    fun destruct()
}
