/*
 * Declares one callback that receives an NRError describing a failure.
 */
package com.daldario.cloud.core.model

import com.daldario.cloud.core.utils.NRError

interface ErrorListener {
    fun onError(error: NRError)
}
