/*
 * Abstracts when work runs, so immediate execution can be swapped for another policy.
 */
package com.daldario.cloud.integration.core

/**
 * Decides when a block of work runs.
 */
interface FunctionScheduler {
    fun schedule(block: () -> Unit)
}

/**
 * Runs each block at once, on the caller's thread.
 */
class SimpleScheduler : FunctionScheduler {
    override fun schedule(block: () -> Unit) = block()
}
