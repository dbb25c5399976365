/*
 * Formats a datestamp relative to today: getDaysBetween from now to the datestamp picks the today
 * or yesterday string for 0 and 1, the weekday name for 2 to 7, and the parent
 * SimpleDatestampFormatFactory format for any other count. Strings are looked up by resource name
 * through context, and an absent context or string gives an empty result.
 */
package com.daldario.cloud.ui.adapter

import android.content.Context
import com.daldario.cloud.core.utils.getDaysBetween
import com.daldario.cloud.core.utils.getStringResource
import java.util.Calendar

/** Will be removed in a future release */
@Deprecated(message = "Will be removed in a future release")
class FriendlyDatestampFormatFactory(var context: Context? = null) : SimpleDatestampFormatFactory() {
    override fun formatDate(datestamp: Long): String {
        val messageDatestamp = Calendar.getInstance()
        val todayDatestamp = Calendar.getInstance()
        messageDatestamp.timeInMillis = datestamp

        val daysBetween = getDaysBetween(todayDatestamp.timeInMillis, messageDatestamp.timeInMillis)

        // Negative counts and counts above 7 skip the friendly names.
        if (daysBetween in 0L..7L) {
            return when (daysBetween) {
                0L -> getDateString("R.string.datestamp_today")
                1L -> getDateString("R.string.datestamp_yesterday")
                in 2L..7L -> getDateString(getDayOfWeek(messageDatestamp[Calendar.DAY_OF_WEEK]))
                else -> ""
            }
        }
        return super.formatDate(datestamp)
    }

    /**
     * Maps a Calendar weekday constant to the resource name that getDateString looks up.
     */
    private fun getDayOfWeek(dayOfWeek: Int): String = when (dayOfWeek) {
        Calendar.SUNDAY -> "R.string.datestamp_sunday"
        Calendar.MONDAY -> "R.string.datestamp_monday"
        Calendar.TUESDAY -> "R.string.datestamp_tuesday"
        Calendar.WEDNESDAY -> "R.string.datestamp_wednesday"
        Calendar.THURSDAY -> "R.string.datestamp_thursday"
        Calendar.FRIDAY -> "R.string.datestamp_friday"
        Calendar.SATURDAY -> "R.string.datestamp_saturday"
        else -> ""
    }

    /**
     * Yields an empty string when context is null or getStringResource returns null.
     */
    private fun getDateString(resourceName: String) = context?.let { ctx ->
        ctx.getStringResource(resourceName)?.toString()
    }.orEmpty()
}
