/*
 * Keeps chat elements in a RecordListLiveData behind the ChatRepository contract, with a
 * stand-alone implementation that forwards reads and edits to that live data, while refresh swaps
 * in a whole new RecordList.
 */
package com.daldario.cloud.ui.adapter

import com.daldario.cloud.core.utils.lazyM
import com.daldario.cloud.ui.structure.elements.ChatElement
import com.daldario.cloud.ui.utils.RecordList
import com.daldario.cloud.ui.utils.RecordListLiveData

/**
 * Adapter for chat repository.
 */
@Deprecated(message = "Will be removed in a future release")
interface ChatRepositoryAdapter : ChatRepository {

    /**
     * Live data to be obtained from the repository
     */
    override var liveChatData: RecordListLiveData<ChatElement>

    /**
     * Default does nothing, so implementers that don't override it ignore trimming requests.
     */
    fun removeLast(count: Int) {}

    /**
     * Dummy adapter for repository. Keeps stand-alone live data.
     */
    class DummyAdapter(
        override var liveChatData: RecordListLiveData<ChatElement> = RecordListLiveData()
    ) : ChatRepositoryAdapter {

        /**
         * Resolved through lazyM to this same instance.
         */
        override var repositoryAdapter: ChatRepositoryAdapter by lazyM { this }

        /**
         * Yields null while the live data holds no value yet.
         */
        override fun getAt(index: Int) = liveChatData.value?.getAt(index)

        /**
         * The predicate is not consulted; removal goes by index alone.
         */
        override fun removeAt(index: Int, predicate: ((ChatElement) -> Boolean)?) {
            liveChatData.removeAt(index)
        }

        override fun remove(element: ChatElement) {
            liveChatData.remove(element)
        }

        override fun removeAll(elements: Collection<ChatElement>) {
            liveChatData.removeAll(elements)
        }

        override fun removeLast(count: Int) {
            liveChatData.removeLast(count)
        }

        override fun add(index: Int, chatElement: ChatElement) {
            liveChatData.add(index, chatElement)
        }

        override fun addAll(elements: List<ChatElement>) {
            liveChatData.addAll(elements)
        }

        override fun addAll(index: Int, elements: List<ChatElement>) {
            liveChatData.addAll(index, elements)
        }

        /**
         * True only when a non-null element was written; null leaves the list untouched and
         * returns false.
         */
        override fun set(index: Int, sElement: ChatElement?): Boolean {
            sElement?.let {
                liveChatData.set(index, it)
                return true
            } ?: run {
                return false
            }
        }

        override fun refresh(elements: List<ChatElement>) {
            // Replaces the entire value rather than editing the current list in place.
            liveChatData.value = RecordList(elements)
        }
    }
}
