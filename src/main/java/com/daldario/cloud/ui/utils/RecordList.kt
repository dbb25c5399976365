package com.daldario.cloud.ui.utils

/**
 * Custom [ArrayList] implementation with [RecordDataStorage] features. Provides log history records.
 */
@Deprecated("Will be removed in a future release")
open class RecordList<T>: ArrayList<T>, RecordDataStorage<IntRange> {

  /**
   * Every mutating call overwrites this, so it describes only the most recent operation.
   */
  override var lastActionRecord: ActionRecord<IntRange>? = null

  constructor(): super()

  /**
   * A null collection gives an empty list.
   */
  constructor(items: Collection<T>?): this() {
    if(items != null){
      addAll(items)
    }
  }

  /**
   * Checked only by the two single-element add overloads; addAll and set do not consult it.
   */
  var insertionPredicate: ((T) -> Boolean)? = null

  /**
   * Adds new [element] to the [index] position and stores it as the [lastActionRecord].
   * Will not add the element and set the [lastActionRecord] to null if [insertionPredicate] is not null and evaluates to false.
   * Will not add the element and set the [lastActionRecord] to null if the element is null.
   */
  override fun add(index: Int, element: T) {
    // Null elements are never stored through add, even when T is nullable.
    if((insertionPredicate == null || insertionPredicate?.invoke(element) == true) && element != null){
      val sizeBefore = size
      super.add(index, element)
      //Accounting for possible limitation/changes (in children) of the original add which may not add element
      if(size > sizeBefore) {
        lastActionRecord = RangeAction("put", index)
      }

    } else {
      lastActionRecord = null
    }
  }

  /**
   * Adds the new [element] to the list at the end and stores it as [lastActionRecord].
   * Will not add the element and set the [lastActionRecord] to null if [insertionPredicate] is not null and evaluates to false.
   * Will not add the element and set the [lastActionRecord] to null if an element is null.
   */
  override fun add(element: T): Boolean {
    if((insertionPredicate == null || insertionPredicate?.invoke(element) == true) && element != null){
      val result = super.add(element)
      if(result) {
        // The appended element sits at the new last index, e.g. a list grown to size 4 records
        // 3..3.
        lastActionRecord = RangeAction("put", size -1)
      }
      return result
    } else {
      lastActionRecord = null
      return false
    }
  }

  /**
   * Adds bulk elements from the [elements] to the end of the list and stores the Range of affected indexes [list.size, previous list.size] as [lastActionRecord].
   * Will set the [lastActionRecord] to null if the operation returns false
   */
  override fun addAll(elements: Collection<T>): Boolean {
    // Uses the current size as the index, so appending 3 items to 5 records 5..7.
    return addAll(size, elements)
  }

  /**
   * Adds bulk elements from the [elements] at the specified position and stores the Range of affected indexes [index, inserted.lastIndex(+index)] as [lastActionRecord].
   * Will set the [lastActionRecord] to null if the operation returns false
   */
  override fun addAll(index: Int, elements: Collection<T>): Boolean {
    val result = super.addAll(index, elements)
    if (result) {
      // until excludes the end, e.g. index 2 with 3 elements records 2..4. An empty collection
      // returns false and clears the record.
      lastActionRecord = RangeAction("put" to (index until elements.size + index))
    } else {
      lastActionRecord = null
    }
    return result
  }

  /**
   * Removes the [element] from the list and stores its index as [lastActionRecord].
   * Will set the [lastActionRecord] to null if the element is not in the list.
   */
  override fun remove(element: T): Boolean {
    // Going through removeAt makes the record the index that was removed.
    val index = indexOf(element)
    return if (index > -1) {
      removeAt(index)
      true
    } else {
      lastActionRecord = null
      false
    }
  }

  /**
   * Removes all elements from [elements] and stores it as [lastActionRecord]
   */
  override fun removeAll(elements: Collection<T>): Boolean {
    // One element held at most once goes through remove so its index is recorded. Otherwise
    // positions are not tracked, and -1 is recorded even if nothing matches.
    if(elements.size == 1 && count { it == elements.first() } <= 1){
      return remove(elements.first())
    } else {
      lastActionRecord = RangeAction("remove", -1)
      return super.removeAll(elements.toSet())
    }
  }

  /**
   * Removes the element at specified [index] and stores it as [lastActionRecord]
   */
  override fun removeAt(index: Int): T {
    // Set before delegating, so the record names the index being removed.
    lastActionRecord = RangeAction("remove", index)
    return super.removeAt(index)
  }

  /**
   * Removes the elements from [index] *inclusive* -[endIndex] *exclusive* and stores the range as the [lastActionRecord].
   * Adjusts the range of the lastActionRecord.value accounting for the exclusive/inclusive boundaries.
   */
  public override fun removeRange(index: Int, endIndex: Int) {
    // The recorded range matches the removed indices, e.g. removeRange(2, 5) records 2..4.
    lastActionRecord = RangeAction("remove" to (index until endIndex))
    super.removeRange(index, endIndex)
  }

  /**
   * Removes the [count] number of elements from the end and stores the range as the [lastActionRecord].
   * Adjusts the range to account for inclusive/exclusive boundaries.
   * Will adjust the Range to zero if the [count] was lower than zero and set [lastActionRecord] to null.
   * Will adjust the Range to the size of the list if the [count] was bigger than the size of the list.
   */
  fun dropLast(count: Int){
    // Clamped to 0..size, e.g. -3 becomes 0 and 10 on a 4-item list becomes 4.
    val correctedCount = if(count > size) {
      size
    } else if(count < 0){
        0
    } else {
      count
    }

    if (correctedCount == 0){
      lastActionRecord = null
      return
    }

    // e.g. size 6 and count 2 records 4..5 and removes those two indices.
    val firstRemovedIndex = size - correctedCount
    val lastRemovedIndex = size - 1 /*Adjusting for inclusive boundaries*/
    lastActionRecord = RangeAction("remove" to IntRange(firstRemovedIndex, lastRemovedIndex))
    super.removeRange(firstRemovedIndex, size)
  }

  override fun clear() {
    // -1 marks a whole-list operation, the same marker bulk removeAll uses.
    lastActionRecord = RangeAction("clear", -1)
    super.clear()
  }

  //getAt protects from index out bounds and ensures a safe approach, however, it's not valid to recordList data structure operations
  fun getAt(index: Int): T? = takeIf { index in indices }?.get(index)

  override fun set(index: Int, element: T): T {
    // Recorded as update at the replaced index, since the size does not change.
    lastActionRecord = RangeAction("update", index)
    return super.set(index, element)
  }
}
