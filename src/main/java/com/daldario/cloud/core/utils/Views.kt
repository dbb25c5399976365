/*
 * View and context helpers for UI code: toggling visibility, finding a view by class in a
 * hierarchy, hiding the soft keyboard and reading orientation.
 */
@file:JvmName("ViewUtils")

package com.daldario.cloud.core.utils

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

/**
 * Shows the view when [visible], else removes it from the layout.
 */
fun View.visibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * This view or the first of its descendants, depth first, that is a [cls].
 */
fun <T : View> View.findFirstOfType(cls: Class<T>): T? {
    // Uses isInstance, so a subclass of cls also matches.
    if (cls.isInstance(this)) return cls.cast(this)
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            getChildAt(i).findFirstOfType(cls)?.let { return it }
        }
    }
    return null
}

/**
 * The 0 flag hides the keyboard even when the user opened it explicitly.
 */
fun Context.hideKeyboard(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Square and undefined orientations both count as not portrait.
 */
fun Context.isPortraitMode(): Boolean =
    resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
