/*
 * Keeps the chat's elements in a RecordListLiveData and sends every change through a
 * ChatRepositoryAdapter that shares that same live data. Reads go straight to the current list
 * snapshot. Before an insert, addPredicate drops non-removable elements whose eId is already
 * present, and single adds keep StickyElement items at the end of the list. Index-based removes
 * and sets check the snapshot's bounds before delegating.
 */
package com.daldario.cloud.ui.adapter

import android.util.Log

import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.structure.elements.StickyElement
import com.daldario.cloud.ui.structure.elements.findIndexedElement
import com.daldario.cloud.ui.structure.elements.findIndexedLastElement
import com.daldario.cloud.ui.utils.RecordList
import com.daldario.cloud.ui.utils.RecordListLiveData

@Deprecated("Will be removed in a future release")
class ChatElementRepository: ChatRepository {

    private val logTag = "ChatElementRepository"

    override val liveChatData = RecordListLiveData<ChatElement>(logTag)

    /**
     * The setter hands this repository's liveChatData to every new adapter, so the adapter's
     * writes land in the list this class reads.
     */
    override var repositoryAdapter: ChatRepositoryAdapter = ChatRepositoryAdapter.DummyAdapter(liveChatData)
        set(value) {
            field = value
            value.liveChatData = liveChatData
        }

    override var loadPrecedingChatData: () -> Unit = {}

    /**
     * An unset live data value reads as an empty RecordList, so counts give 0 instead of failing.
     */
    private val currentChatData: RecordList<ChatElement>
        get() = liveChatData.value ?: RecordList()

    /**
     * Removable elements always pass. A non-removable element is rejected when any current element
     * has the same eId. Callers may replace this var.
     */
    var addPredicate: (ChatElement) -> Boolean = { element ->
        if (!element.isRemovable) {
            currentChatData.reversed().none { it.eId == element.eId }
        } else true
    }

    fun count(): Int {
        return currentChatData.size
    }

    override fun getAt(index: Int): ChatElement? {
        return currentChatData.getAt(index)
    }

    @Synchronized
    override fun removeAt(index: Int, predicate: ((ChatElement) -> Boolean)?) {
        // An out-of-range index returns silently without calling the adapter.
        if (index !in currentChatData.indices) return
        getAt(index)?.run {
            // A null predicate removes the element unconditionally; only an explicit false keeps
            // it.
            if (predicate?.invoke(this) != false) {
                repositoryAdapter.removeAt(index)
                Log.d(logTag, "item removed on $index")
            }
        }
    }

    override fun remove(element: ChatElement) {
        repositoryAdapter.remove(element)
    }

    override fun remove(id: String) {
        // When findIndexedLastElement finds no match, nothing is removed.
        currentChatData.findIndexedLastElement(id)?.let { indexedValue ->
            repositoryAdapter.removeAt(indexedValue.first)
        }
    }

    override fun add(chatElement: ChatElement) {
        if (!addPredicate(chatElement)) return
        // Non-sticky elements are inserted before the trailing sticky elements.
        val index = if (chatElement is StickyElement) {
            currentChatData.size
        } else {
            // With [A, B, S1, S2] where S1 and S2 are sticky, the last non-sticky index is 1, so
            // the element goes in at 2. In an empty or all-sticky list, indexOfLast gives -1, so
            // the element goes in at 0.
            val lastIndex = currentChatData.indexOfLast { it !is StickyElement }
            lastIndex + 1
        }
        Log.d(logTag, "inserting element on $index")
        repositoryAdapter.add(index, chatElement)
    }

    override fun add(index: Int, chatElement: ChatElement) {
        if (!addPredicate(chatElement)) return
        // Any index outside the current indices, negative or at or past size, turns the insert
        // into an append.
        val pos = if (index in currentChatData.indices) {
            index
        } else currentChatData.size
        repositoryAdapter.add(pos, chatElement)
    }

    override fun addAll(elements: List<ChatElement>) {
        repositoryAdapter.addAll(elements.filter(addPredicate))
    }

    override fun addAll(index: Int, elements: List<ChatElement>) {
        // Unlike add(index, chatElement), the index is passed to the adapter unchecked.
        repositoryAdapter.addAll(index, elements.filter(addPredicate))
    }

    override fun find(predicate: ((ChatElement) -> Boolean)?): Pair<Int, ChatElement>? {
        return predicate?.let { currentChatData.findIndexedElement { predicate(it) } }
    }

    override fun findLast(predicate: ((ChatElement) -> Boolean)?): Pair<Int, ChatElement>? {
        return predicate?.let { currentChatData.findIndexedLastElement { predicate(it) } }
    }

    /**
     * A null sElement puts the existing element back at its index. The work is delegated to
     * set(index, ...), and the result is false when no eId matches.
     */
    override fun set(id: String, sElement: ChatElement?): Boolean = find {
        it.eId == id
    }?.let { indexedElement ->
        (sElement ?: indexedElement.second).also { element ->
            Log.e("ChatFragment", "updateElement: element was found, activating set()")
            set(indexedElement.first, element)
        }
        true
    } ?: false.also { Log.e("ChatFragment", "updateElement: element was not found") }

    override fun set(index: Int, sElement: ChatElement?): Boolean {
        if (index !in currentChatData.indices) return false
        repositoryAdapter.set(index, sElement)
        return true
    }

    override fun remove(predicate: (ChatElement) -> Boolean) {
        // Matches are collected from the snapshot first and then removed through the adapter in
        // one call.
        repositoryAdapter.removeAll(currentChatData.filter(predicate))
    }

    override fun dropLastWhile(predicate: (ChatElement) -> Boolean) {
        val repoSize = currentChatData.size
        // The cut starts at the first element that matches. With size 5 and a first match at index
        // 3, removeLast(2) drops indices 3 and 4. With no match, removeLast(0) is called.
        val sublistSize = currentChatData.findIndexedElement(predicate)?.first
            ?: currentChatData.size

        repositoryAdapter.removeLast(repoSize - sublistSize)
    }

    override fun refresh(elements: List<ChatElement>) {
        repositoryAdapter.refresh(elements)
    }

}
