/*
 * Checks how ChatElementRepository orders, deduplicates and removes chat elements. It also checks
 * how a DatestampRepositoryAdapter adds one day header per day and drops it when the day empties.
 * Finally it checks how RecordList records each change as an action with an index range. Elements
 * are read back through chatData, with headers (type 0) shown in brackets. dated() installs the
 * adapter, whose labels count whole days back from today, and header dates are compared with the
 * day starts of the messages' days.
 */
package com.daldario.cloud.ui.adapter

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.getDayStart
import com.daldario.cloud.integration.core.IncomingStatement
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.structure.elements.IncomingChatElement
import com.daldario.cloud.ui.structure.elements.StickySystemElement
import com.daldario.cloud.ui.utils.RecordList
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatElementRepositoryTest {
    private val repository = ChatElementRepository()

    /** Noon of the day [daysAgo] days before today. */
    private fun noon(daysAgo: Int) = Calendar.getInstance().apply {
        // Whole days are moved back before setting the hour, so each timestamp lies midday, away
        // from day boundaries.
        add(Calendar.DAY_OF_YEAR, -daysAgo)
        set(Calendar.HOUR_OF_DAY, 12)
    }.timeInMillis

    /**
     * minute moves a message later within the same day, ordering two messages of one day.
     */
    private fun message(text: String, daysAgo: Int = 0, minute: Int = 0) =
        IncomingChatElement(chatStatement = IncomingStatement(text, noon(daysAgo) + minute * 60_000L))

    private val texts get() = repository.chatData.map { if (it.type == 0) "[${it.text}]" else it.text }

    /**
     * Worked label: for a day start three days back, today's start minus it, divided by
     * 86,400,000, gives 3, so day3.
     */
    private fun dated() = repository.apply { repositoryAdapter = DatestampRepositoryAdapter({ "day${(noon(0).getDayStart() - it) / 86_400_000L}" }) }

    @Test
    fun newElementsGoBeforeTheStickyTail() {
        repository.add(message("A"))
        repository.add(StickySystemElement(arrayListOf("gone"), "typing", StatementScope.AsyncScope))
        // B goes in before the sticky typing element, which stays last. Index 0 still inserts at
        // the very front.
        repository.add(message("B"))
        repository.add(0, message("C"))
        assertEquals(listOf("C", "A", "B", "typing"), texts)
    }

    @Test
    fun anElementAlreadyHeldIsNotAddedAgain() {
        val held = message("A")
        repository.add(held)
        // Adding an element already held, alone or in a batch, is skipped; only B is new.
        repository.add(held)
        repository.addAll(listOf(held, message("B")))
        assertEquals(listOf("A", "B"), texts)
    }

    @Test
    fun removalsByIndexIdPredicateAndTail() {
        val elements = listOf("A", "B", "C", "D", "E", "F").map { message(it) }
        repository.addAll(elements)
        repository.removeAt(0)
        // A false predicate vetoes its removal and index 99 is ignored, so of these three calls
        // only the first removes anything (A).
        repository.removeAt(0) { false }
        repository.removeAt(99)
        repository.remove(elements[2].eId)
        repository.remove { it.text == "D" }
        assertEquals(listOf("B", "E", "F"), texts)
        // The expected result shows the cut runs from the last element matching through the end,
        // so F goes together with E.
        repository.dropLastWhile { it.text == "E" }
        assertEquals(listOf("B"), texts)
    }

    @Test
    fun aBatchGetsOneHeaderPerDayEachWithItsOwnDate() {
        // c is two days back, five minutes after b, so they share one header.
        dated().refresh(listOf(message("a", 3), message("b", 2), message("c", 2, 5), message("d", 0)))
        assertEquals(listOf("[day3]", "a", "[day2]", "b", "c", "[day0]", "d"), texts)
        val headers = repository.chatData.filter { it.type == 0 }
        assertEquals(listOf(noon(3), noon(2), noon(0)).map { it.getDayStart() }, headers.map { it.timestamp })
        // Every header is its own element with a distinct eId.
        assertEquals(3, headers.map { it.eId }.toSet().size)
    }

    @Test
    fun aDayGetsItsHeaderWhileItHasMessages() {
        dated().add(message("a", 1))
        val later = message("b", 0)
        repository.add(later)
        repository.add(message("c", 0, 1))
        assertEquals(listOf("[day1]", "a", "[day0]", "b", "c"), texts)
        // Removing both of today's messages takes today's header with them.
        repository.remove(later.eId)
        repository.remove { it.text == "c" }
        assertEquals(listOf("[day1]", "a"), texts)
    }

    @Test
    fun emptyingTheChatTellsTheObservers() {
        dated().add(message("a"))
        val seen = mutableListOf<Int>()
        // The observer records the size of every list it is given.
        repository.liveChatData.observeForever { seen += it.size }
        repository.refresh(emptyList())
        assertEquals(0, seen.last())
        repository.add(message("b"))
        // One message added to an empty chat gives 2: its day header and itself.
        assertEquals(2, seen.last())
        // Removing the message at index 1 also drops its now empty header, leaving 0.
        repository.removeAt(1)
        assertEquals(0, seen.last())
    }

    @Test
    fun eachChangeOfARecordListRecordsItsActionAndRange() {
        val list = RecordList(listOf("a", "b", "c"))
        fun record() = list.lastActionRecord?.let { it.action to it.value }
        // Trace: a,b,c,d; addAll at 1 gives a,x,y,b,c,d; set gives z,x,y,b,c,d; removeRange(1, 3)
        // takes x and y, recorded as 1..2 with the end excluded.
        list.add("d")
        assertEquals("put" to 3..3, record())
        list.addAll(1, listOf("x", "y"))
        assertEquals("put" to 1..2, record())
        list.set(0, "z")
        assertEquals("update" to 0..0, record())
        list.removeRange(1, 3)
        assertEquals("remove" to 1..2, record())
        // Dropping 10 from four elements empties the list, recorded as 0..3. Dropping from an
        // empty list changes nothing and leaves no record.
        list.dropLast(10)
        assertEquals("remove" to 0..3, record())
        list.dropLast(1)
        assertNull(record())
        // An insertion the predicate rejects changes nothing and leaves no record.
        list.insertionPredicate = { it != "no" }
        list.add("no")
        assertNull(record())
        assertEquals(emptyList<String>(), list)
    }

    @Test
    fun removeAllTakesEveryOccurrenceAndRecordsASingleOnesIndex() {
        val list = RecordList(listOf("a", "b", "a", "c"))
        list.removeAll(listOf("c"))
        assertEquals("remove" to 3..3, list.lastActionRecord?.let { it.action to it.value })
        // Removing one occurrence records its index. Removing both a's records -1..-1 instead of a
        // range.
        list.removeAll(listOf("a"))
        assertEquals(listOf("b"), list)
        assertEquals("remove" to -1..-1, list.lastActionRecord?.let { it.action to it.value })
    }
}
