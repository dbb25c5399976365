package com.daldario.cloud.ui.adapter

import com.daldario.cloud.ui.structure.configuration.DatestampFormatFactory
import com.daldario.cloud.ui.utils.getDeviceLanguage
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * DatestampFormatFactory that formats datestamp with the [DateFormat.MEDIUM] style and the
 * given [locale] or the device language if none provided.
 *
 * Will be removed in a future release
 */
@Deprecated(message = "Will be removed in a future release")
class LocalizedDatestampFormatFactory(private val locale: Locale = getDeviceLanguage()) : DatestampFormatFactory {
    /**
     * A new formatter is built on each call; DateFormat formats the Long as epoch milliseconds in
     * the default time zone.
     */
    override fun formatDate(datestamp: Long): String =
        SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(datestamp)
}
