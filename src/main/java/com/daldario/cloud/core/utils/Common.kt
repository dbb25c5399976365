/*
 * Collects stateless helpers: launching a block on a dispatcher, weak and soft references,
 * unchecked casts, log truncation, parcel strings and colour math. The default scope of runMain is
 * new on each call, so only the returned Job can cancel the block.
 */
@file:JvmName("CommonUtils")

package com.daldario.cloud.core.utils

import android.graphics.Color
import android.os.Parcel
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs [block] with this as its argument on [dispatcher], the main thread by default.
 */
fun <T> T.runMain(
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    scope: CoroutineScope = CoroutineScope(dispatcher),
    block: (T) -> Unit
): Job = scope.launch(dispatcher) { block(this@runMain) }

fun <T> T.weakRef(): WeakReference<T> = WeakReference(this)

/**
 * Needs its own JVM name because it and the extension above both compile to a static
 * weakRef(Object).
 */
@JvmName("weakRefOf")
fun <T> weakRef(value: T): WeakReference<T> = WeakReference(value)

fun <T> T.softRef(): SoftReference<T> = SoftReference(this)

/**
 * The cast is erased, so a wrong T is not caught here but where the result is used.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any?.getAs(): T = this as T

/**
 * The text cut to [maxLength] characters for a log line.
 */
fun log(text: String?, maxLength: Int): String =
    text?.let { if (it.length > maxLength) it.take(maxLength) + "..." else it }.toString()

fun Parcel.readSafeString(): String = readString() ?: ""

fun String.endsWithNewLine(): Boolean = endsWith("\n")

fun String.getIntColor(): Int = Color.parseColor(this)

/**
 * Black or white, whichever reads better on the colour [hex] ("#rrggbb").
 */
fun getContrastHexColor(hex: String): String {
    val color = hex.getIntColor()
    // The weighted channel sum runs from 0 to 255; e.g. #FFFF00 gives about 226, which is above
    // 186, so the result is black.
    val luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)
    return if (luminance > 186) "#000000" else "#FFFFFF"
}
