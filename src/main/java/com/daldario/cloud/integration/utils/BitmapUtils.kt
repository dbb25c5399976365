/*
 * Turns a bitmap into PNG bytes.
 */
package com.daldario.cloud.integration.utils

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

@Deprecated("Will be removed in a future release")
fun Bitmap.toByteArray(): ByteArray {
    val stream = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.PNG, 100, stream)
    val byteArray = stream.toByteArray()
    // Recycling frees the pixels, so the receiver must not be used after this call.
    recycle()
    return byteArray
}
