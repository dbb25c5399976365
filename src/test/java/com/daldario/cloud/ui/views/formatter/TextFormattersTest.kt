/*
 * Checks, under Robolectric, how the text formatters turn a SpannableStringBuilder into styled
 * text, and how the date formatters name a day. The markdown formatter replaces paired delimiters
 * with style, strikethrough, monospace and link spans, and by default removes the marks from the
 * text. The URL formatter adds URLSpans for phone numbers, mail addresses and web addresses. Each
 * formatter's clearFormat removes only its own kind of span. Dates close to today get day names,
 * and other dates fall back to the plain date format.
 */
package com.daldario.cloud.ui.views.formatter

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import com.daldario.cloud.ui.adapter.FriendlyDatestampFormatFactory
import com.daldario.cloud.ui.adapter.SimpleDatestampFormatFactory
import com.daldario.cloud.ui.views.formatter.markdown.MarkdownFormatter
import com.daldario.cloud.ui.views.formatter.markdown.MarkdownFormatterOptions
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextFormattersTest {

    /**
     * Runs every formatter in turn on the same builder, so a later formatter sees the text and
     * spans an earlier one left behind.
     */
    private fun format(text: String, vararg formatters: TextFormatter) =
        SpannableStringBuilder(text).also { sb -> formatters.forEach { it.applyFormat(sb) } }

    /** The text under each span of the type, in order. */
    private fun <T> Spanned.under(type: Class<T>, filter: (T) -> Boolean = { true }) =
        getSpans(0, length, type).filter(filter).sortedBy { getSpanStart(it) }.map { subSequence(getSpanStart(it), getSpanEnd(it)).toString() }

    /**
     * Gives the targets of the links, in reading order, so a test can check what a link points to
     * as well as where it sits.
     */
    private fun Spanned.urls() = getSpans(0, length, URLSpan::class.java).sortedBy { getSpanStart(it) }.map { it.url }

    @Test
    fun markdownDelimitersBecomeSpansAndLeaveTheText() {
        // Each kind of delimiter wraps exactly one word here, so every span type should cover
        // exactly that word once the marks are removed.
        val text = format("*bold* _it_ ~gone~ `code` and [docs](https://example.com/x)", MarkdownFormatter())
        assertEquals("bold it gone code and docs", text.toString())
        assertEquals(listOf("bold"), text.under(StyleSpan::class.java) { it.style == Typeface.BOLD })
        assertEquals(listOf("it"), text.under(StyleSpan::class.java) { it.style == Typeface.ITALIC })
        assertEquals(listOf("gone"), text.under(StrikethroughSpan::class.java))
        assertEquals(listOf("code"), text.under(TypefaceSpan::class.java))
        assertEquals(listOf("docs"), text.under(URLSpan::class.java))
        assertEquals(listOf("https://example.com/x"), text.urls())
    }

    @Test
    fun escapedAndUnpairedMarksStayTextAndManyPlansSortCleanly() {
        // Builds forty items, each an escaped asterisk followed by an underscore-wrapped word;
        // escaping should leave a bare asterisk, and each word should become italic.
        val escaped = (1..40).joinToString(" ") { "\\* _x${it}_" }
        // The asterisk in the trailing "a*b" has no partner, so it must stay as text and must not
        // pair with any of the escaped asterisks before it.
        val text = format("$escaped a*b", MarkdownFormatter())
        // With the forty escapes and forty italic pairs removed, each item shrinks from something
        // like "\* _x1_" to "* x1".
        assertEquals((1..40).joinToString(" ") { "* x$it" } + " a*b", text.toString())
        assertEquals(40, text.under(StyleSpan::class.java) { it.style == Typeface.ITALIC }.size)
        assertEquals(emptyList<String>(), text.under(StyleSpan::class.java) { it.style == Typeface.BOLD })
    }

    @Test
    fun withoutDelimiterRemovalTheMarksStayAndClearingDropsOnlyMarkdown() {
        // With removeDelimiters off, the spans go on but the marks stay, so the text is unchanged
        // while "hi" is still styled.
        val formatter = MarkdownFormatter(MarkdownFormatterOptions(removeDelimiters = false))
        val text = format("*hi* www.example.com", formatter, UrlFormatter())
        assertEquals("*hi* www.example.com", text.toString())
        assertEquals(listOf("hi"), text.under(StyleSpan::class.java))
        // Clearing the markdown formatter must take away its StyleSpan but leave the URLSpan that
        // the URL formatter added.
        formatter.clearFormat(text)
        assertEquals(emptyList<String>(), text.under(StyleSpan::class.java))
        assertEquals(listOf("www.example.com"), text.urls())
    }

    @Test
    fun phonesMailsAndWebAddressesBecomeLinksOnce() {
        // The phone link drops the spaces and gets the tel: scheme, the mail address gets mailto:,
        // and the bare web address is linked as written.
        val text = format("call +1 650 555 0100, mail ann@mail.org or see www.example.com/a", UrlFormatter())
        assertEquals(listOf("tel:+16505550100", "mailto:ann@mail.org", "www.example.com/a"), text.urls())

        val linked = SpannableStringBuilder("go to https://a.org").apply {
            // A link that is already there covers the whole address, from index 6 to the end, with
            // a different target.
            setSpan(URLSpan("https://b.org"), 6, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The formatter must not add a second link over text that is already linked, so only the
        // existing target remains.
        UrlFormatter().run { applyFormat(linked) }
        assertEquals(listOf("https://b.org"), linked.urls())
        // Clearing removes every URLSpan, including the one the formatter did not add itself.
        UrlFormatter().clearFormat(linked)
        assertEquals(emptyList<String>(), linked.urls())
    }

    @Test
    fun datesNearTodayGetFriendlyNamesAndOthersTheDate() {
        val friendly = FriendlyDatestampFormatFactory(RuntimeEnvironment.getApplication())
        // A negative count moves the date forward, so daysAgo(-1) is tomorrow.
        fun daysAgo(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }
        val threeDaysAgo = daysAgo(3)
        // Calendar.DAY_OF_WEEK counts from 1 for Sunday, so subtracting 1 gives the index into
        // this Sunday-first array.
        val weekday = arrayOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")[threeDaysAgo[Calendar.DAY_OF_WEEK] - 1]
        assertEquals("Today", friendly.formatDate(daysAgo(0).timeInMillis))
        assertEquals("Yesterday", friendly.formatDate(daysAgo(1).timeInMillis))
        assertEquals(weekday, friendly.formatDate(threeDaysAgo.timeInMillis))
        // Ten days back and one day ahead both fall outside the friendly range, so they must match
        // the simple formatter's output exactly.
        for (days in listOf(10, -1)) {
            val date = daysAgo(days).timeInMillis
            assertEquals(SimpleDatestampFormatFactory().formatDate(date), friendly.formatDate(date))
        }
        // A friendly formatter built without an application context gives an empty string, even
        // for today.
        assertEquals("", FriendlyDatestampFormatFactory().formatDate(daysAgo(0).timeInMillis))
    }
}
