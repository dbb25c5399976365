/*
 * A one-method interface that turns a Long time value into the text of a day header.
 */
package com.daldario.cloud.ui.structure.configuration

/**
 * Gives the text of the day header for a time.
 */
interface DatestampFormatFactory {
    fun formatDate(datestamp: Long): String
}
