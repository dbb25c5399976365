/*
 * Turns markdown-like markup in an editable text into spans in place. It first collects candidate
 * plans for escapes, bold, italic, strikethrough, highlight, code and links, then prunes plans
 * that conflict or are empty, optionally deletes the delimiters, and finally lets each surviving
 * range plan attach its span. The steps must run in that order, because deleting characters shifts
 * the span bounds held by the plans, and only validated plans may be shifted. clearFormat removes
 * only MarkdownSpan instances and leaves every other span on the text.
 */
package com.daldario.cloud.ui.views.formatter.markdown

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.util.Log

import com.daldario.cloud.ui.views.formatter.TextFormatter
import com.daldario.cloud.ui.views.formatter.markdown.span.MarkdownBackgroundColorSpan
import com.daldario.cloud.ui.views.formatter.markdown.span.MarkdownSpan
import com.daldario.cloud.ui.views.formatter.markdown.span.MarkdownStrikethroughSpan
import com.daldario.cloud.ui.views.formatter.markdown.span.MarkdownStyleSpan
import com.daldario.cloud.ui.views.formatter.markdown.span.MarkdownTypefaceSpan

internal open class MarkdownFormatter(
    private val options: MarkdownFormatterOptions = MarkdownFormatterOptions(),
    private val detector: MarkdownFormattingDetector = MarkdownFormattingDetector()
) : TextFormatter {

    override fun applyFormat(spannable: SpannableStringBuilder) {
        val formatPlans = applyRegexPatterns(spannable)
//        format plans can be invalidated during application : more than one regex can target the same text range
        removeInvalidatedPlans(spannable, formatPlans)
        if (options.removeDelimiters) {
            removeFormattingCharacters(spannable, formatPlans)
        }
        setSpans(spannable, formatPlans)
    }

    private fun applyRegexPatterns(text: CharSequence): MutableList<FormatPlan> {
        val formatPlans = mutableListOf<FormatPlan>()
        // The pattern is a regex that matches one backslash, so each backslash becomes an escape
        // plan at its own index.
        detector.detectSingle(text, "\\\\") {
            formatPlans.add(EscapeFormatPlan(it.range.first))
        }
        // Every pair of asterisks becomes a candidate, so three asterisks yield three bold plans;
        // the pruning step later decides which of them survive.
        detector.detectRange(text, "\\*") {
            formatPlans.add(
                SimpleFormatPlan(it.range.first, it.range.last, MarkdownStyleSpan(Typeface.BOLD))
            )
        }
        detector.detectRange(text, "_") {
            formatPlans.add(
                SimpleFormatPlan(it.range.first, it.range.last, MarkdownStyleSpan(Typeface.ITALIC))
            )
        }
        detector.detectRange(text, "~") {
            formatPlans.add(
                SimpleFormatPlan(it.range.first, it.range.last, MarkdownStrikethroughSpan())
            )
        }
        if(options.applyHighlight) {
            // The trailing 2 is the delimiter length, so "==ab==" gives range 0..5 with its span
            // over indices 2..4.
            detector.detectRange(text, "==") {
                formatPlans.add(
                    SimpleFormatPlan(
                        it.range.first,
                        it.range.last,
                        MarkdownBackgroundColorSpan(Color.argb(255, 190, 255, 231)),
                        2
                    )
                )
            }
        }
        // Backticks inside a triple fence also match the single-backtick pass below, so code-block
        // and inline-code candidates may cover the same text until pruning.
        detector.detectRange(text, "```") {
            formatPlans.add(
                CodeBlockFormatPlan(it.range.first, it.range.last, options.codeBlockParagraphAlignment)
            )
        }
        detector.detectRange(text, "`") {
            formatPlans.add(
                InlineCodeFormatPlan(it.range.first, it.range.last, MarkdownTypefaceSpan(false))
            )
        }
//        url parsing can produce invalid links, that will be removed on next step
        detector.detectUrl(text) {
            // The arguments are the '[' index, the ']' index, the '(' index, the ')' index and the
            // text between the parentheses.
            formatPlans.add(
                LinkFormatPlan(
                    it.range.first,
                    it.groups[1]!!.range.last,
                    it.groups[2]!!.range.first,
                    it.range.last,
                    it.groupValues[4]
                )
            )
        }
        return formatPlans
    }

    private fun removeInvalidatedPlans(
        text: CharSequence,
        formatPlans: MutableList<FormatPlan>
    ) {
//        plans should be ordered by start offset in order to evaluate "if" on RangeFormatPlan
        formatPlans.sortWith { o1: FormatPlan, o2: FormatPlan ->
            when {
                // Plans that are not RangeFormatPlan, such as escapes, sort ahead of all range
                // plans and keep their order among themselves; range plans are ordered by start,
                // then by end.
                o1 !is RangeFormatPlan -> if (o2 !is RangeFormatPlan) 0 else -1
                o2 !is RangeFormatPlan -> 1
                else -> {
                    (o1.startIndex - o2.startIndex).takeIf { it != 0 }
                        ?: (o1.endIndex - o2.endIndex)
                }
            }
        }
        logPlans(formatPlans, "Plans found")
        // Each plan in turn may drop itself or any other plan, and the index bookkeeping keeps i
        // on the next unchecked plan as the list shrinks.
        var i = 0
        while (i < formatPlans.size) {
            val plan = formatPlans[i]
            if (plan.invalidateSelf(text)) {
                // Removing at i moves the next plan into slot i, so i is stepped back before the
                // ++i below.
                formatPlans.remove(plan)
                i--
            } else {
                var j = 0
                while (j < formatPlans.size) {
                    val otherPlan = formatPlans[j]
                    if (plan != otherPlan) {
                        // A removal before i shifts the current plan one slot left, so i follows
                        // it; j-- makes the loop recheck the element that moved into slot j.
                        if (plan.invalidateOther(otherPlan)) {
                            formatPlans.remove(otherPlan)
                            if (j < i) {
                                i--
                            }
                            j--
                        }
                    }
                    j++
                }
            }
            ++i
        }
        logPlans(formatPlans, "Plans remained after invalidation")
    }

    /**
     * Writes a header and then each plan's toString to the debug log.
     */
    private fun logPlans(formatPlans: List<FormatPlan>, title: String) {
        Log.d(LOG_TAG, "_______$title")
        formatPlans.forEach {
            Log.d(LOG_TAG, it.toString())
        }
    }


//    as we already shifting indexes for plans after deletion current method should be called after validation.
    private fun removeFormattingCharacters(
        spannable: SpannableStringBuilder,
        formatPlans: List<FormatPlan>
    ) {
        // Walking from the end means a deletion only moves characters above i, so the original
        // start and end indices used by isCharacterForRemove stay correct for every lower index.
        // For example, "*ab*" with plan 0..3 and span (1,3) deletes index 3 and then index 0,
        // leaving "ab" with span (0,2).
        for (i in spannable.length downTo 0) {
            for (plan in formatPlans) {
                if (plan.isCharacterForRemove(i, spannable.length)) {
                    spannable.delete(i, i + 1)
                    for (otherPlan in formatPlans) {
                        (otherPlan as? RangeFormatPlan)?.decreaseBorderAbove(i)
                    }
                    logPlans(formatPlans, "Plans after char at $i was removed")
                    // A character is deleted at most once, even when several plans claim it.
                    break
                }
            }
        }
    }

    private fun setSpans(spannable: SpannableStringBuilder, formatPlans: List<FormatPlan>) {
        // Only range plans attach spans; other plans add nothing at this step.
        for (plan in formatPlans) {
            (plan as? RangeFormatPlan)?.setSpan(spannable)
        }
    }

    override fun clearFormat(spannable: SpannableStringBuilder) {
        // Every span type is fetched and then filtered, so spans that are not MarkdownSpan stay in
        // place.
        val spans = spannable.getSpans(0, spannable.length, Any::class.java)
        spans.filterTo(mutableListOf()) {
            it is MarkdownSpan
        }.forEach { spannable.removeSpan(it) }
    }

    companion object {
        private const val LOG_TAG = "MarkdownFormatter"
    }
}
