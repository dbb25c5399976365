/*
 * A pair of callbacks for an operation's success or failure result.
 */
package com.daldario.cloud.integration.messenger.attachment

/**
 * What to do when a pending operation succeeds or fails.
 */
interface ResultProcessor<S, F> {
    val onSuccess: (S) -> Unit
    val onFailure: (F) -> Unit
}
