/*
 * A phrase-keyed suggestion cache; get returns null for a phrase that has not been stored.
 */
package com.daldario.cloud.ui.structure.providers

import android.text.Spannable

/**
 * Keeps the suggestions found for a phrase, so the same phrase is not asked for again.
 */
interface Storage {
    fun store(phrase: String, suggestions: List<Spannable>)
    fun get(phrase: String): List<Spannable>?
    fun clear()
    fun isEmpty(): Boolean
}
