/*
 * Looks up Android strings and drawables by id or by name, and returns null instead of throwing
 * when one is missing. Name lookups go through getIdentifier in the app's own package, and an id
 * of 0 is rejected before any read.
 */
@file:JvmName("ResourceUtils")

package com.daldario.cloud.core.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Looks a resource up by a name written as "R.<type>.<name>" (or the bare name); 0 when there is
 * none.
 */
private fun Context.resourceId(name: String, type: String): Int =
    resources.getIdentifier(name.removePrefix("R.$type."), type, packageName)

/**
 * Null when the resource does not exist.
 */
fun Context.getStringResource(id: Int): CharSequence? =
    try {
        getText(id)
    } catch (e: Resources.NotFoundException) {
        null
    }

fun Context.getStringResource(name: String): CharSequence? =
    resourceId(name, "string").takeIf { it != 0 }?.let { getText(it) }

/**
 * Formats with getString, so the resource's %1$s-style placeholders take args in order; the result
 * is a plain String with no styling.
 */
fun Context.getStringResource(name: String, vararg args: String): String? =
    resourceId(name, "string").takeIf { it != 0 }?.let { getString(it, *args) }

fun getDrawableResource(context: Context, id: Int): Drawable? =
    try {
        ContextCompat.getDrawable(context, id)
    } catch (e: Resources.NotFoundException) {
        null
    }

/**
 * A null name, an unknown name and a found id with no drawable all give null.
 */
fun getDrawableResource(context: Context, name: String?): Drawable? =
    name?.let { context.resourceId(it, "drawable") }?.takeIf { it != 0 }?.let { getDrawableResource(context, it) }
