/*
 * Decodes image bytes into a Bitmap that is downsampled to fit within 70% of the system display
 * size. It first decodes only the bounds and passes them through getPx. It then picks a
 * power-of-two sample size and decodes again with the same Options object. The density fields are
 * set before both decodes.
 */
package com.daldario.cloud.core.utils.data

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import android.util.Log
import com.daldario.cloud.core.utils.getPx

@Deprecated(message = "Will be removed in a future release")
class SizingBitmapDecoder : BitmapDecoder {
    /**
     * The sample size starts at 1 and doubles until both scaled sides fall below the limits, so it
     * is always a power of two. For example, a 1000x2000 bound against 700x1000 limits gives 2
     * (2000/2 is still 1000) and then 4 (500 and 250), so the result is 4.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int,
    ): Int {
        // Raw height and width of image
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        // If both sides are already under the limits, the image is decoded at full size with a
        // sample size of 1.
        if (height >= reqHeight || width >= reqWidth) {

            // Double inSampleSize (power of 2) until both the scaled height and width
            // are smaller than the requested height and width.
            do {
                inSampleSize *= 2
            } while (height / inSampleSize >= reqHeight ||
                width / inSampleSize >= reqWidth
            )
        }

        return inSampleSize
    }

    override fun decode(bitmapData: ByteArray): Bitmap? {
        // First decode with inJustDecodeBounds=true to check dimensions
        return BitmapFactory.Options().run {
            // In bounds-only mode the first decode returns null and only fills outWidth and
            // outHeight.
            inJustDecodeBounds = true
            // The system display metrics give screen density as the target and the default density
            // as the source, and both decodes share these settings.
            Resources.getSystem().displayMetrics.also {
                inScreenDensity = it.densityDpi
                inTargetDensity = it.densityDpi
                inDensity = DisplayMetrics.DENSITY_DEFAULT
            }
            BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.size, this)

            val (maxW, maxH) = Resources.getSystem().displayMetrics.run {
                (widthPixels * 0.7).toInt() to (heightPixels * 0.7).toInt()
            }
            // BitmapFactory leaves -1 in the bounds when the bytes cannot be decoded, so the
            // conversion is skipped in that case.
            outWidth.takeIf { it > -1 }?.also { outWidth = getPx(outWidth) }
            outHeight.takeIf { it > -1 }?.also { outHeight = getPx(outHeight) }
            Log.v("dpi", "BitmapDecoder:decode: outWidth to outHeight = ${outWidth to outHeight}, maxW to maxH = ${maxW to maxH}")

            // Calculate inSampleSize
            inSampleSize = calculateInSampleSize(this, maxW, maxH)

            Log.d("dpi", "BitmapDecoder:decode: inSampleSize = $inSampleSize")

            // Decode bitmap with inSampleSize set
            inJustDecodeBounds = false
            // This second decode is the value of run, so decode returns null if the bytes are not
            // a decodable image.
            BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.size, this)
        }
    }
}
