/*
 * Calendar-day helpers in the device's default time zone; times are floored to local midnight
 * before they are compared or subtracted.
 */
@file:JvmName("DateUtils")

package com.daldario.cloud.core.utils

import java.util.Calendar
import kotlin.math.roundToLong

/**
 * A double keeps the division fractional before rounding, so a 23- or 25-hour daylight-saving day
 * still counts as one day.
 */
private const val DayMillis = 24 * 60 * 60 * 1000.0

/**
 * Local midnight of the day this time falls on.
 */
fun Long.getDayStart(): Long = Calendar.getInstance().apply {
    timeInMillis = this@getDayStart
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.timeInMillis

fun isSameDay(first: Long, second: Long): Boolean = first.getDayStart() == second.getDayStart()

/**
 * Calendar days from [to]'s day to [from]'s day; negative when [to] is the later one.
 */
fun getDaysBetween(from: Long, to: Long): Long =
    ((from.getDayStart() - to.getDayStart()) / DayMillis).roundToLong()
