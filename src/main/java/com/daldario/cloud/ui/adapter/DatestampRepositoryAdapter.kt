/*
 * Keeps a live chat list in which each day's messages are preceded by a datestamp header element,
 * and adds or removes those headers as elements change. Every public mutation edits a copied
 * RecordList through record, and onChanged replays the action that copy recorded (put, remove,
 * update or clear, with an inclusive index range) on liveChatData through addElements,
 * removeElements or updateElement. Header lookups read the live list through adaptedChat and
 * compare days by the day start of each element's timestamp, so the recorded indices must match
 * the live list as it was before the change.
 */
package com.daldario.cloud.ui.adapter

import android.util.Log
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.getDayStart
import com.daldario.cloud.core.utils.isSameDay
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.DatestampElement
import com.daldario.cloud.ui.structure.elements.DatestampHeader
import com.daldario.cloud.ui.structure.elements.findIndexedLastElement
import com.daldario.cloud.ui.utils.RangeAction
import com.daldario.cloud.ui.utils.RecordList
import com.daldario.cloud.ui.utils.RecordListLiveData
import kotlin.math.min

/** Will be removed in a future release */
@Deprecated(message = "Will be removed in a future release")
class DatestampRepositoryAdapter(
    var formatDatestamp: (Long) -> String = { date -> date.toString() },
    override var liveChatData: RecordListLiveData<ChatElement> = RecordListLiveData("DatestampRepoAdapter")
) : ChatRepositoryAdapter {

    // Falls back to a new empty list when the live data holds none, so size checks read 0 instead
    // of failing on null.
    private val adaptedChat
        get() = liveChatData.value ?: RecordList()

    private val datestampTag = "DatestampRepoAdapter"

    override var repositoryAdapter: ChatRepositoryAdapter = this

    // Like the other mutators, this edits a copy; the live list changes only when onChanged
    // replays the recorded action.
    override fun removeAt(index: Int, predicate: ((ChatElement) -> Boolean)?) {
        record { removeAt(index) }
    }

    override fun remove(element: ChatElement) {
        record { remove(element) }
    }

    override fun removeAll(elements: Collection<ChatElement>) {
        record { removeAll(elements) }
    }

    override fun removeLast(count: Int) {
        record { dropLast(count) }
    }

    override fun add(index: Int, chatElement: ChatElement) {
        record { add(index, chatElement) }
    }

    override fun addAll(elements: List<ChatElement>) {
        record { addAll(elements) }
    }

    override fun addAll(index: Int, elements: List<ChatElement>) {
        record {
            addAll(index, elements)
        }
    }

    // A null element returns false and leaves the copy unchanged, but the replay in record still
    // runs.
    override fun set(index: Int, sElement: ChatElement?): Boolean {
        return record {
            if (sElement != null) {
                set(index, sElement)
                true
            } else false
        }
    }

    // Clears the held list in place, then goes through addAll so headers are rebuilt; an empty
    // input leaves the chat empty and tells the observers.
    override fun refresh(elements: List<ChatElement>) {
        liveChatData.value?.clear()
        if (elements.isNotEmpty()) addAll(elements) else liveChatData.clear()
    }

    // Applies the block on a copy of the current chat and adapts the datestamp headers to the recorded change.
    private fun <T> record(block: RecordList<ChatElement>.() -> T): T {
        return RecordList(liveChatData.value).let { tempList ->
            val returnVal = tempList.block()
            // onChanged runs before the block's value is returned, so a caller already sees the
            // adapted live list.
            onChanged(tempList)
            returnVal
        }
    }

    private fun onChanged(dataList: RecordList<ChatElement>?) {
        dataList?.let {
            val lastAction = (dataList.lastActionRecord ?: RangeAction("noChange", -1))
            // The recorded range is inclusive, so each subList below ends at end + 1: a put of two
            // elements at 5 records 5..6 and replays subList(5, 7).
            val lastChangeRange = lastAction.value as IntRange
            val start = lastChangeRange.first
            val end = lastChangeRange.last

            Log.d(datestampTag, "onChanged: got change: $lastAction, on range [$start - $end] ")

            when (lastAction.action) {
                "put" -> {
                    addElements(start, dataList.subList(start, end + 1).toMutableList())
                }
                "remove" -> {
                    // A removal recorded with start -1 is replayed by rebuilding the whole chat
                    // from the temporary list; an empty result is sent as a clear.
                    if (start == -1) {
                        liveChatData.value?.clear()
                        if (addElements(0, dataList) == 0) liveChatData.clear()
                    } else {
                        removeElements(start, end)
                    }
                }
                "update" -> {
                    // Each updated element is replaced at its absolute index, which is start plus
                    // its offset in the slice.
                    dataList.subList(start, end + 1).forEachIndexed { index, element ->
                        updateElement(index + start, element)
                    }
                }
                "clear" -> liveChatData.clear()
            }
        }
    }

    // Inserts elements into the live list at index with the headers they need, and returns how
    // many went in, headers included; null or empty input returns 0. addHeaders first puts a
    // header before each new day not already headed, then dsOffset moves the insertion point
    // around an existing header.
    private fun addElements(index: Int, elements: MutableList<ChatElement>?): Int {
        var dsOffset = 0
        elements?.takeUnless { it.isEmpty() }?.let { elementsList ->

            addHeaders(elementsList, index)

            // An empty chat or an append at the end needs no adjustment around neighbouring
            // headers.
            if (adaptedChat.isEmpty() || index == adaptedChat.size) {
                liveChatData.addAll(index, elementsList)
                return elementsList.size
            }

            // adjusted is the index of the header over the element now at index (the element
            // itself if it is a header), or 0 when no header matches its day.
            val adjusted = adaptedChat[index].let { element ->
                if (isHeader(element)) index else findHeader(index, element.datestamp())
            } ?: 0
            val firstHeader = elementsList[0].takeIf { isHeader(it) }
            when (index) {
                // At 0 with no leading header the block goes in after the first entry: for [H1,
                // m1] and one new day-1 message, addHeaders finds H1, dsOffset becomes 1 and the
                // result is [H1, new, m1].
                0 -> if (firstHeader != null) 0 else ++dsOffset
                in 1 until adaptedChat.size -> {
                    firstHeader?.let {
                        val offset = index - adjusted
                        when {
                            // The element at index is the first one under its header, so the
                            // block, which starts with its own header, goes in before that header:
                            // [H1, a] plus [c] of day 2 at 1 gives [H2, c, H1, a].
                            offset == 1 -> {
                                --dsOffset
                            }
                            offset > 1 -> {
                                // Inserting inside a day splits its group, so a header for the
                                // displaced element's day is appended: [H1, a, b] plus [c] of day
                                // 2 at 2 gives [H1, a, H2, c, H1, b].
                                elementsList.add(createHeader(adaptedChat[index].datestamp(), adaptedChat[index].scope))
                                0
                            }
                            else -> 0
                        }
                    } ?: 0
                }
                else -> 0
            }
            liveChatData.addAll(index + dsOffset, elementsList)
            return elementsList.size
        } ?: return 0
    }

    // Inserts a header into elementsList before the first element of each day that has no header
    // in the list and none as the nearest matching header at or before its target position offset
    // + i in the live list. knownHeaders maps the timestamps of headers already in the list to
    // their positions, and addedHeaders marks days headed in this pass. Every created header takes
    // the first element's scope, so the list must not be empty.
    private fun addHeaders(elementsList: MutableList<ChatElement>, offset: Int) {
        val knownHeaders = elementsList.mapIndexed { i, e ->
            if (isHeader(e)) Pair(e.timestamp, i) else null
        }.filterNotNull().toMap().toMutableMap()
        val addedHeaders = mutableMapOf<Long, Int>()
        val scope = elementsList[0].scope

        // The loop runs to the list's current size; after a header is inserted at i, the element
        // moves to i + 1 and is skipped there because its day is already in addedHeaders.
        var i = -1
        while (++i < elementsList.size) {
            val e = if (isHeader(elementsList[i])) null else elementsList[i]
            e?.let {
                val ds = it.datestamp()
                if (findHeader(addedHeaders, ds) == null && findHeader(knownHeaders, ds) == null) {
                    // A header found in the live list is stored in knownHeaders, so later elements
                    // of that day skip the lookup.
                    val index = i + offset
                    (findHeader(index, ds)
                        ?.also { knownHeaders[ds] = it }
                        ?: createHeader(ds, scope)
                        .also {
                            Log.d(datestampTag, "addHeaders: create header headers[$index] = $ds adding to sub on ${i}")
                            elementsList.add(i, it)
                            addedHeaders[ds] = index
                        }
                            )
                }
            }
        }
    }

    // Builds a header whose timestamp is the given day start, with its text from formatDatestamp.
    private fun createHeader(ds: Long, scope: StatementScope): DatestampHeader {
        val formattedDate = formatDatestamp(ds)
        Log.d(datestampTag, "createHeader: create header for date: $formattedDate")
        return DatestampHeader(ds, formattedDate, scope)
    }

    // Returns the index of the nearest header at or before index in the live list, but only when
    // that header is on the same day as datestamp; otherwise null.
    private fun findHeader(index: Int, datestamp: Long) =
        findNearestHeader(index)?.takeIf {
            isSameDay(
                datestamp,
                adaptedChat[it].timestamp
            )
        }

    private fun findHeader(donor: MutableMap<Long, Int>, datestamp: Long): Int? =
        donor[datestamp]

    // Removes the inclusive range start..end from the live list together with headers left without
    // messages. Example: for [H1, a, H2, b] removing 1..1, a's header is at 0 = start - 1 and the
    // next element's header is at 2, so fromIndex is 0, toIndex is 2 and [H2, b] remains.
    private fun removeElements(start: Int, end: Int) {
        liveChatData.value?.let { chatList ->
            val nextElementHeader = (end + 1)
                .takeIf { it < chatList.size }
                ?.let {
                    findHeader(it, chatList[it].datestamp())
                }
            val removeFromHeader = findHeader(start, chatList[start].datestamp())
            if (removeFromHeader != null && removeFromHeader == start && end == start) {
                Log.w(datestampTag, "Remove operation can't be activated on a header element")
                return
            }

            // The header of start's day is removed too when it sits right before start and does
            // not also head the element after the range.
            var fromIndex = if (removeFromHeader != null && removeFromHeader == start - 1 && removeFromHeader != nextElementHeader)
                start - 1
            else start

            val toIndex = when {
                // For [H1, a, H2, b, c] removing 1..2, H2 lies inside the range: [H1, a] goes
                // first, leaving [H2, b, c], and the second removal shrinks to the empty range
                // from 1 to 1.
                nextElementHeader != null && start <= nextElementHeader && nextElementHeader <= end -> {
                    // case when the next header would be removed too: it stays, and the rest of the
                    // range, shifted back by what was removed before it, is removed after it
                    liveChatData.removeRange(fromIndex, nextElementHeader)
                    val removedBefore = nextElementHeader - fromIndex
                    fromIndex += 1
                    end + 1 - removedBefore
                }
                // With a header after the range, the header over the element before fromIndex is
                // compared with it.
                nextElementHeader != null && fromIndex > 1 -> {
                    val otherPreviousHeader = findHeader(
                        fromIndex - 1,
                        chatList[fromIndex - 1].datestamp()
                    )
                    // When both headers carry equal timestamps, toIndex end + 2 also removes the
                    // element right after the range.
                    when {
                        otherPreviousHeader == nextElementHeader || otherPreviousHeader == null ||
                            chatList[otherPreviousHeader].timestamp != chatList[nextElementHeader].timestamp -> end + 1
                        else -> {
                            // the previous and the next header carry the same timestamp
                            end + 2
                        }
                    }
                }

                else -> end + 1
            }
            liveChatData.removeRange(fromIndex, toIndex)
        }
    }

    // Replaces in place when the new element keeps the same day; otherwise removes and re-adds it
    // through the public mutators, each running record again so headers are adapted to the old and
    // the new day.
    private fun updateElement(index: Int, element: ChatElement) {
        adaptedChat.let {
            val target = adaptedChat[index]
            when (target.datestamp()) {
                element.datestamp() -> liveChatData.set(index, element)
                else -> {
                    removeAt(index)
                    add(index, element)
                }
            }
        }
    }

    // Day start of the timestamp; headers are matched and created by this value.
    fun ChatElement.datestamp(): Long = timestamp.getDayStart()

    private fun isHeader(element: ChatElement): Boolean = element.type == DatestampElement

    // Null for bounds outside 0..size or an empty range, so findNearestHeader(-1) asks for 0..0
    // and gets null.
    private fun RecordList<ChatElement>.subListOrNull(start: Int, end: Int): List<ChatElement>? =
        if (start >= 0 && start <= size && end >= 0 && end <= size && end > start) subList(start, end) else null

    // Index of the last header in positions 0..position of the live list, clamped to its size;
    // null if there is none.
    private fun findNearestHeader(position: Int): Int? =
        adaptedChat.subListOrNull(0, min(adaptedChat.size, position + 1))
            ?.findIndexedLastElement { isHeader(it) }?.first
}
