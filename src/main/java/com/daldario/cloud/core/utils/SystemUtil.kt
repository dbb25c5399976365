/*
 * The single source of statement and event timestamps, in wall-clock milliseconds since the epoch.
 */
package com.daldario.cloud.core.utils

object SystemUtil {
    @JvmStatic
    fun generateTimestamp(): Long = System.currentTimeMillis()
}
