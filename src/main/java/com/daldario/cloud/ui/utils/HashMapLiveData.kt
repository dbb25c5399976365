package com.daldario.cloud.ui.utils

import androidx.lifecycle.LiveData

/**
 * Custom [HashMap] implementation as [LiveData] which provides actions history records.
 * [RecordHashMap] is a [HashMap] with [RecordDataStorage] features, its constructor uses the same data type parameters as provided in [HashMapLiveData]
 */
@Deprecated("Will be removed in a future release")
class HashMapLiveData<K, V>: LiveData<RecordHashMap<K, V>>() {
  /**
   * Proxies to [HashMap] put, also will update the data acknowledging the changes and triggering the observers.
   * Creates a new [RecordHashMap] if no data is set yet.
   */
  fun put(k: K, v: V){
    // The same map instance is mutated and set again, so observers receive the same object after
    // every change.
    val valueContent = value ?: RecordHashMap()
    valueContent.put(k, v)
    value = valueContent
  }

  /**
   * Proxies to [HashMap] remove, also will update the data acknowledging the changes and triggering the observers.
   */
  fun remove(key: K) {
    // remove and clear do nothing, and notify no one, while no map has been set.
    val valueContent = value
    if (valueContent != null)  {
      valueContent.remove(key)
      value = valueContent
    }
  }

  /**
   * Proxies to [Map] clear, will update the data acknowledging the changes and triggering the observers.
   */
  fun clear() {
    val valueContent = value
    if (valueContent != null)  {
      valueContent.clear()
      value = valueContent
    }
  }

  override fun getValue(): RecordHashMap<K, V>? {
    return super.getValue()
  }

  /**
   * Updates the data acknowledging the changes and triggering the observers.
   */
  public override fun setValue(value: RecordHashMap<K, V>?) {
    // Goes through postValue, so it can be called from any thread and delivers on the main thread
    // later; several quick sets may reach observers as one.
    super.postValue(value)
  }
}
