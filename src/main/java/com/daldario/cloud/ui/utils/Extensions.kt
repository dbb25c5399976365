/*
 * Small extension helpers for the chat views: the device locale, a file's name and bytes read
 * through a content uri, branding texts mapped to translation keys, drawables and styles placed on
 * text views, tinting, locale-marked text and rerouted link taps. Each helper stands alone, and
 * they share no state. The uri readers return null instead of throwing when no context is given or
 * a read fails, and getFileName then falls back to the uri's last path segment.
 */
package com.daldario.cloud.ui.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.OpenableColumns
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.LocaleSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import java.util.Locale

/** The language the device is set to. */
fun getDeviceLanguage(): Locale = Resources.getSystem().configuration.locales[0] ?: Locale.getDefault()

/** The display name of the file behind this uri, or null when it can't be read. */
fun Uri.getFileName(context: Context?): String? =
    context?.contentResolver?.query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        cursor.takeIf { it.moveToFirst() }?.getString(0)
    } ?: lastPathSegment

/** The content of the file behind this uri, or null when it can't be read. */
fun Uri.getByteArray(context: Context?): ByteArray? =
    runCatching { context?.contentResolver?.openInputStream(this)?.use { it.readBytes() } }.getOrNull()

/** The branding texts whose keys are translation keys. */
fun Map<String, String?>?.toTranslationKeyMap(): MutableMap<TranslationsKeys, String> =
    TranslationsKeys.entries.mapNotNull { key -> this?.get(key.name)?.let { key to it } }.toMap().toMutableMap()

/**
 * Removes all four relative compound drawables at once.
 */
fun TextView.clearCompoundDrawables() = setCompoundDrawablesRelative(null, null, null, null)

/**
 * Places [drawable] on this text's side [location]: 0 start, 1 top, 2 end, 3 bottom.
 */
fun TextView.placeDrawable(drawable: Drawable, location: Int) {
    // Out-of-range locations are clamped, so -1 becomes start (0) and 7 becomes bottom (3); the
    // other three sides are null, which removes any drawable already placed there.
    val drawables = arrayOfNulls<Drawable>(4).apply { this[location.coerceIn(0, 3)] = drawable }
    // Relative setter: indexes 0 and 2 follow layout direction as start and end, not left and
    // right.
    setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
}

/** Applies the size (in sp), colour and typeface of [style] that are set. */
fun TextView.setStyleConfig(style: StyleConfig) {
    // Unset values leave the view's current size, colour and typeface as they are.
    style.size?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
    // Expects a colour int, not a colour resource id.
    style.color?.let { setTextColor(it) }
    style.typeface?.let { typeface = it }
}

/** Tints this drawable in place with the colour resource [colorRes]. */
fun Drawable.applyTint(context: Context, @ColorRes colorRes: Int): Drawable? = applyTint(ContextCompat.getColor(context, colorRes))

/** Tints this drawable in place with [color]. */
fun Drawable.applyTint(color: Int): Drawable? = apply { setTint(color) }

/** This text marked as written in [locale], so a screen reader speaks it in that language. */
fun String?.toLocalizedSpannable(locale: Locale?): CharSequence? =
    this?.let { text -> locale?.let { SpannableString(text).apply { setSpan(LocaleSpan(it), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) } } ?: text }

/**
 * Makes each link of this text call [onLinkPress] with its url instead of opening it; gives the
 * number of links.
 */
fun Spanned.linkUrlAction(onLinkPress: ((String) -> Unit)?): Int {
    // Collected before any change, so the count covers every link even when none are replaced.
    val links = getSpans(0, length, URLSpan::class.java)
    // Replacing needs a mutable Spannable; with a plain Spanned or a null callback, the links stay
    // as they are and are only counted.
    if (onLinkPress != null && this is android.text.Spannable) {
        links.forEach { link ->
            val start = getSpanStart(link)
            // Both positions are read before removal, because a removed span no longer reports its
            // range.
            val end = getSpanEnd(link)
            removeSpan(link)
            // The new span covers the same range, exclusive at both ends.
            setSpan(object : ClickableSpan() {
                // Captures the original span's url at the time of replacement.
                override fun onClick(widget: View) = onLinkPress(link.url)
                // Draws the way the original URLSpan does, so the link keeps its look.
                override fun updateDrawState(ds: TextPaint) = link.updateDrawState(ds)
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    // Text with two links returns 2 whether or not they were rewired.
    return links.size
}
