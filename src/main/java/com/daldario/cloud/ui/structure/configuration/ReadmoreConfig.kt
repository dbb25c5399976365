/*
 * Holds a readmore threshold, clamped into an optional range.
 */
package com.daldario.cloud.ui.structure.configuration

import kotlin.ranges.IntRange

@Deprecated(message = "Will be removed in future release")
class ReadmoreConfig(threshold: Int? = null, var thresholdRange: IntRange? = null) {

    private fun IntRange.getInRange(threshold: Int?) = when {
        threshold == null -> this.first
        threshold in this -> threshold
        threshold < this.first -> this.first
        else -> this.last
    }

    /**
     * With range 100..500, assigning 50 stores 100, 600 stores 500 and null stores 100. The
     * constructor value bypasses this setter.
     */
    var threshold : Int? = threshold
        get() = field ?: thresholdRange?.first
        set(value) {
            field = thresholdRange?.getInRange(value) ?: value
        }

}
