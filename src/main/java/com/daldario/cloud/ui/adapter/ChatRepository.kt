package com.daldario.cloud.ui.adapter

import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.utils.RecordListLiveData

@Deprecated("Will be removed in a future release")
interface ChatRepository {

    /**
     * Repository's list of elements. Data shouldn't be changed directly through the list.
     * Use function calls instead.
     * */
    val liveChatData: RecordListLiveData<ChatElement>

    /**
     * Falls back to an empty list while live data has no value.
     */
    val chatData: List<ChatElement> get() = liveChatData.value ?: emptyList()

    /**
     * All data set functions should be applied through this property.
     * The property does not only set pipeline for inserted data but also is responsible to interact with Live Data.
     * */
    var repositoryAdapter: ChatRepositoryAdapter

    /**
     * Initial load chat data function. It should initialize the set and subscribe
     * for next range load function to be called.
     * */
    var loadPrecedingChatData: () -> Unit
        get() = {}
        set(value) {}

    /**
     * Clears the data set and resets [loadPrecedingChatData].
     * */
    fun destruct() {
        // Data is cleared first. With the default no-op property, the reset below is discarded.
        clear()
        loadPrecedingChatData = {}
    }

    /**
     * Clear repository's data set.
     * */
    fun clear() = liveChatData.clear()

    /**
     * Get [ChatElement] stored at provided position. If position is invalid method should return null.
     * */
    fun getAt(index: Int): ChatElement? = null

    /**
     * Get [ChatElement] with provided event id
     * */
    fun getElement(id: String): ChatElement? {
        // Returns the first element with this eId. With the default find, which always returns
        // null, this is always null.
        return find { it.eId == id }?.second
    }

    /**
     * In ChatElementRepository, a null predicate removes unconditionally and an invalid index does
     * nothing.
     */
    fun removeAt(index: Int, predicate: ((ChatElement) -> Boolean)? = null) {}

    /**
     * Remove all data in the set that satisfy provided [predicate]
     * */
    fun remove(predicate: (ChatElement) -> Boolean) {}

    /**
     * Remove [element] from the set.
     * */
    fun remove(element: ChatElement) {}

    /**
     * Default is a no-op. ChatElementRepository removes the match found by findIndexedLastElement
     * for this id.
     */
    fun remove(id: String) {}

    /**
     * Remove [elements] from the set.
     * */
    fun removeAll(elements: Collection<ChatElement>) {}

    /**
     * Refresh [repositoryAdapter]'s live data with [elements].
     * */
    fun refresh(elements: List<ChatElement>) {}

    /**
     * Append [chatElement] to the set.
     * */
    fun add(chatElement: ChatElement) {}

    /**
     * Add [chatElement] to the set at position [index].
     * */
    fun add(index: Int, chatElement: ChatElement) {}

    /**
     * Append [elements] to the set.
     * */
    fun addAll(elements: List<ChatElement>) {}

    /**
     * Add [elements] to the set at position [index].
     * */
    fun addAll(index: Int, elements: List<ChatElement>) {}

    /**
     * Find item in the set satisfying the condition [predicate].
     *
     * @param [predicate] method should return true for the matching item.
     *
     * @return the Pair where first represent item's index to provided [predicate]
     * and second is item satisfying the [predicate] or null if none satisfy the condition or set is empty.
     * A null [predicate] also returns null.
     * */
    fun find(predicate: ((ChatElement) -> Boolean)? = null): Pair<Int, ChatElement>? = null

    /**
     * Set item in set with id [id]. If the item is not found should return false without modification.
     *
     * @param [id] event id
     * @param [sElement] [ChatElement] instance to be set. If none provided the existing item should be set again
     * to trigger data changed event.
     *
     * @return true if the set was performed.
     * */
    fun set(id: String, sElement: ChatElement?): Boolean = false

    /**
     * Set element to the set on the provided [index].
     *
     * @param [index] valid index
     * @param [sElement] [ChatElement] instance to be set on provided [index]
     *
     * @return true if the set was performed.
     * */
    fun set(index: Int, sElement: ChatElement?): Boolean = false

    /**
     * Same contract as find, searching from the end of the set. The default always returns null.
     */
    fun findLast(predicate: ((ChatElement) -> Boolean)? = null): Pair<Int, ChatElement>? = null

    /**
     * Only the adapter and live data are overridden, so every mutator is an inherited no-op.
     * liveChatData is read through the current adapter on each access, so it follows any adapter
     * reassignment.
     */
    class DummyRepository : ChatRepository {

        override var repositoryAdapter: ChatRepositoryAdapter = ChatRepositoryAdapter.DummyAdapter()

        override val liveChatData: RecordListLiveData<ChatElement>
            get() = repositoryAdapter.liveChatData
    }

    /**
     * Default is a no-op. ChatElementRepository removes everything from the first element matching
     * predicate to the end.
     */
    fun dropLastWhile(predicate: (ChatElement) -> Boolean) {}
}
