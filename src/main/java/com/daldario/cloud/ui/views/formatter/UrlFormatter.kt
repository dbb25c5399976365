/*
 * Turns phone numbers, email addresses and web URLs found in the text into URLSpan links, and
 * clearing removes every URLSpan over the whole text. Each pattern is scanned in turn, and a match
 * is linked only when no URLSpan already overlaps it, so earlier passes take precedence.
 */
package com.daldario.cloud.ui.views.formatter

import android.telephony.PhoneNumberUtils
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import android.util.Patterns
import java.util.regex.Pattern

internal class UrlFormatter : TextFormatter {

    override fun applyFormat(spannable: SpannableStringBuilder) =
        with(spannable) {
            // Order matters here: a WEB_URL match inside an email address that is already linked
            // with mailto: overlaps that span and is skipped.
            applyOnPattern(this, Patterns.PHONE) { "tel:${PhoneNumberUtils.normalizeNumber(it)}" }
            applyOnPattern(this, Patterns.EMAIL_ADDRESS) { "mailto:$it" }
            applyOnPattern(this, Patterns.WEB_URL) { it }
        }

    private fun applyOnPattern(spannable: Spannable, pattern: Pattern, url: (String) -> String) {
        val matcher = pattern.matcher(spannable)
        while (matcher.find()){
            val startMatch = matcher.start()
            val endMatch = matcher.end()
            if (isRangeNotSpanned(spannable, startMatch, endMatch)) {
                val urlSpan = URLSpan(url(matcher.group()))
                spannable.setSpan(urlSpan, startMatch, endMatch, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private fun isRangeNotSpanned(spannable: Spannable, start: Int, end: Int) =
        spannable.getSpans(start, end, URLSpan::class.java).isEmpty()

    override fun clearFormat(spannable: SpannableStringBuilder) {
        for (span in spannable.getSpans(0, spannable.length, URLSpan::class.java))
            spannable.removeSpan(span)
    }
}
