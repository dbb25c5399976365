/*
 * Converts between dp and pixels using the system display density, under separate names for Kotlin
 * and Java callers.
 */
@file:JvmName("Units")

package com.daldario.cloud.core.utils

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * The system density is read again on every call; e.g. at 2.75, 10 dp gives 27.5, which rounds to
 * 28 px.
 */
private val density: Float
    get() = Resources.getSystem().displayMetrics.density

/**
 * Converts dp to pixels on this screen.
 */
fun getPx(value: Int): Int = (value * density).roundToInt()

@JvmName("toPx")
fun Int.getPx(): Int = getPx(this)

val Int.px: Int
    @JvmName("pxOf") get() = getPx(this)

/**
 * Converts pixels to dp on this screen.
 */
fun Int.getDp(): Int = (this / density).roundToInt()

val Int.dp: Int
    @JvmName("dpOf") get() = getDp()
