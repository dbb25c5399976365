package com.daldario.cloud.core.utils.data

import android.graphics.Bitmap

/**
 * Interface for decoding image data into a [Bitmap]
 */

@Deprecated(message = "Will be removed in a future release")
interface BitmapDecoder {
    /**
     * OutOfMemoryError is an Error, not an Exception, so callers that catch only Exception will
     * not see it.
     */
    @Throws(OutOfMemoryError::class, Exception::class)
    fun decode(bitmapData: ByteArray): Bitmap?
}
