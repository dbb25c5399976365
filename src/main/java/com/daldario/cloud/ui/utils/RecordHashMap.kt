package com.daldario.cloud.ui.utils

/**
 * Custom [HashMap] implementation with [RecordDataStorage] features. Provides actions history records.
 */
@Deprecated("Will be removed in a future release")
class RecordHashMap<K, V> : HashMap<K, V>(), RecordDataStorage<K> {

  /**
   * Provides information on the recorded action on the dataset
   */
  override var lastActionRecord: ActionRecord<K>? = null

  override fun put(key: K, value: V): V? {
    // Recorded before delegating, so it reflects every put, including one that replaces an
    // existing key.
    lastActionRecord = ActionRecord("put" to key)
    return super.put(key, value)
  }

  override fun remove(key: K): V? {
    lastActionRecord = ActionRecord("remove" to key)
    return super.remove(key)
  }

  @Suppress("UNCHECKED_CAST")
  override fun clear() {
    // clear has no key, so the null value is cast to fit the record type.
    lastActionRecord = ActionRecord("clear" to null) as ActionRecord<K>
    super.clear()
  }
}
