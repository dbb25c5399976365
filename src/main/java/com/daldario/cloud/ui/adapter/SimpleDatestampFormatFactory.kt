/*
 * Turns epoch-millisecond datestamps into text with a SimpleDateFormat built from a pattern and
 * the device language; assigning a new pattern rebuilds that formatter.
 */
package com.daldario.cloud.ui.adapter

import com.daldario.cloud.ui.structure.configuration.DatestampFormatFactory
import com.daldario.cloud.ui.utils.getDeviceLanguage

import java.text.SimpleDateFormat

/**
 * default implementation, can be extended to customize text style,...
 */
@Deprecated(
    message = "Will be removed in a future release"
)
open class SimpleDatestampFormatFactory : DatestampFormatFactory {
    protected var dateFormatPattern = "EEE, d MMM, yyyy"
        set(value) {
            field = value
            // The formatter keeps the pattern it was built with, so a new pattern only takes
            // effect after this rebuild.
            datestampDateFormat = SimpleDateFormat(dateFormatPattern, getDeviceLanguage())
        }
    protected var datestampDateFormat = SimpleDateFormat(dateFormatPattern, getDeviceLanguage())

    /**
     * Returns [datestamp] formatted with [datestampDateFormat].
     */
    override fun formatDate(datestamp: Long): String {
        // The Long is passed as a Number, which DateFormat reads as milliseconds since the epoch.
        return datestampDateFormat.format(datestamp)
    }
}
