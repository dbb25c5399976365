package com.daldario.cloud.core.utils

/**
 * A named notice handed by a [DispatchContinuation] to the [Notifiable]s that listen for its name.
 */
open class Notification @JvmOverloads constructor(val notification: String, val data: Any? = null)
