/*
 * Provides a background coroutine scope for SDK work; it runs on the IO dispatcher unless another
 * dispatcher is given.
 */
package com.daldario.cloud.core.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * A scope for background work; one failing child does not cancel the others.
 */
class IOScope(dispatcher: CoroutineDispatcher = Dispatchers.IO) : CoroutineScope {
    /**
     * Each IOScope has its own SupervisorJob, so cancelling one scope leaves the others running.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + dispatcher
}
