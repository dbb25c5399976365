/*
 * Every mutator goes through change, which edits the current list in place and assigns it back, so
 * one RecordList instance lives for the whole life of the LiveData.
 */
package com.daldario.cloud.ui.utils

import android.util.Log
import androidx.lifecycle.MutableLiveData

/**
 * A [RecordList] as [MutableLiveData]: each change is made on the list and the list is set again,
 * so observers are told and can read the change from its lastActionRecord. Changes are made on
 * the main thread. [logTag] names the list in the log.
 */
class RecordListLiveData<T>(private val logTag: String = "RecordListLiveData") : MutableLiveData<RecordList<T>>() {

    private fun change(block: RecordList<T>.() -> Unit) {
        // With no value yet, a new empty RecordList is created, so the first add starts the list.
        val list = value ?: RecordList()
        // The same instance is changed and set again, so observers get the same object and must
        // read lastActionRecord to learn what changed.
        list.block()
        // Logs the action and the new size at verbose level.
        Log.v(logTag, "changed: ${list.lastActionRecord?.action}, size ${list.size}")
        // Setting value asserts the main thread, so a call from any other thread throws.
        value = list
    }

    fun add(element: T) = change { add(element) }
    fun add(index: Int, element: T) = change { add(index, element) }
    fun addAll(elements: Collection<T>) = change { addAll(elements) }
    fun addAll(index: Int, elements: Collection<T>) = change { addAll(index, elements) }
    fun set(index: Int, element: T) = change { set(index, element) }
    fun remove(element: T) = change { remove(element) }
    fun removeAt(index: Int) = change { removeAt(index) }
    fun removeAll(elements: Collection<T>) = change { removeAll(elements) }
    fun removeRange(fromIndex: Int, toIndex: Int) = change { removeRange(fromIndex, toIndex) }
    fun removeLast(count: Int) = change { dropLast(count) }
    fun clear() = change { clear() }
}
