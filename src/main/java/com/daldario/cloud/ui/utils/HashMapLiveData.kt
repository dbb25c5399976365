package com.daldario.cloud.ui.utils

import android.os.Looper
import androidx.lifecycle.LiveData

/**
 * Custom [HashMap] implementation as [LiveData] which provides actions history records.
 * [RecordHashMap] is a [HashMap] with [RecordDataStorage] features, its constructor uses the same data type parameters as provided in [HashMapLiveData]
 */
@Deprecated("Will be removed in a future release")
class HashMapLiveData<K, V>: LiveData<RecordHashMap<K, V>>() {
  /**
   * The map last set. Changes go to it, since the posted value reaches getValue only later.
   */
  private var content: RecordHashMap<K, V>? = null

  /**
   * Proxies to [HashMap] put, also will update the data acknowledging the changes and triggering the observers.
   * Creates a new [RecordHashMap] if no data is set yet.
   */
  fun put(k: K, v: V){
    // The same map instance is mutated and set again, so observers receive the same object after
    // every change.
    val valueContent = content ?: RecordHashMap()
    valueContent.put(k, v)
    value = valueContent
  }

  /**
   * Proxies to [HashMap] remove, also will update the data acknowledging the changes and triggering the observers.
   */
  fun remove(key: K) {
    // remove and clear do nothing, and notify no one, while no map has been set.
    val valueContent = content
    if (valueContent != null)  {
      valueContent.remove(key)
      value = valueContent
    }
  }

  /**
   * Proxies to [Map] clear, will update the data acknowledging the changes and triggering the observers.
   */
  fun clear() {
    val valueContent = content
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
    // Off the main thread it goes through postValue, which delivers on the main thread later
    // through this method again; several quick sets may reach observers as one.
    content = value
    if (Looper.myLooper() == Looper.getMainLooper()) super.setValue(value) else super.postValue(value)
  }
}
