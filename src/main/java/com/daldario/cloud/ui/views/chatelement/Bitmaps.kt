/*
 * Rotates a bitmap upright by the orientation tag read from the EXIF data in raw, handling only
 * the three plain rotations.
 */
package com.daldario.cloud.ui.views.chatelement

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

/**
 * Turns the bitmap decoded from [raw] upright by the EXIF orientation that [raw] carries.
 */
internal fun Bitmap.rotatedBitmap(raw: ByteArray): Bitmap {
    // Any failure while reading the EXIF data falls back to 0, so the bitmap comes back unchanged.
    val degrees = runCatching {
        when (ExifInterface(raw.inputStream()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }.getOrDefault(0)
    // 0 covers normal, missing and flipped orientations, and returning this avoids making a copy.
    if (degrees == 0) return this
    return Bitmap.createBitmap(this, 0, 0, width, height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
}
