// Stand-in for React Native's bridge maps and arrays: plain Kotlin collections that print as JSON.
package com.facebook.react.bridge

import com.google.gson.GsonBuilder

interface ReadableMap {
  fun toHashMap(): HashMap<String, Any?>
}

interface ReadableArray {
  fun toArrayList(): ArrayList<Any?>
}

interface WritableMap : ReadableMap {
  fun putString(key: String, value: String?)
  fun putInt(key: String, value: Int)
  fun putDouble(key: String, value: Double)
  fun putBoolean(key: String, value: Boolean)
  fun putArray(key: String, value: ReadableArray?)
  fun putMap(key: String, value: ReadableMap?)
  fun putNull(key: String)
}

interface WritableArray : ReadableArray {
  fun pushString(value: String?)
  fun pushInt(value: Int)
  fun pushDouble(value: Double)
  fun pushBoolean(value: Boolean)
  fun pushArray(value: ReadableArray?)
  fun pushMap(value: ReadableMap?)
  fun pushNull()
}

private fun plain(value: Any?): Any? = when (value) {
  is ReadableMap -> value.toHashMap()
  is ReadableArray -> value.toArrayList()
  else -> value
}

private val json = GsonBuilder().serializeNulls().create()

open class WritableNativeMap : WritableMap {
  private val values = LinkedHashMap<String, Any?>()

  override fun putString(key: String, value: String?) { values[key] = value }
  override fun putInt(key: String, value: Int) { values[key] = value }
  override fun putDouble(key: String, value: Double) { values[key] = value }
  override fun putBoolean(key: String, value: Boolean) { values[key] = value }
  // Takes any ReadableArray; React Native's WritableNativeMap asserts it is a native array or
  // null.
  override fun putArray(key: String, value: ReadableArray?) { values[key] = value }
  override fun putMap(key: String, value: ReadableMap?) { values[key] = value }
  override fun putNull(key: String) { values[key] = null }

  override fun toHashMap(): HashMap<String, Any?> = LinkedHashMap(values.mapValues { plain(it.value) })

  override fun toString(): String = json.toJson(toHashMap())
}

open class WritableNativeArray : WritableArray {
  private val values = ArrayList<Any?>()

  override fun pushString(value: String?) { values.add(value) }
  override fun pushInt(value: Int) { values.add(value) }
  override fun pushDouble(value: Double) { values.add(value) }
  override fun pushBoolean(value: Boolean) { values.add(value) }
  /**
   * Takes any ReadableArray; React Native's WritableNativeArray asserts it is a native array or
   * null.
   */
  override fun pushArray(value: ReadableArray?) { values.add(value) }
  override fun pushMap(value: ReadableMap?) { values.add(value) }
  override fun pushNull() { values.add(null) }

  override fun toArrayList(): ArrayList<Any?> = ArrayList(values.map(::plain))

  override fun toString(): String = json.toJson(toArrayList())
}

object Arguments {
  @JvmStatic
  fun createMap(): WritableMap = WritableNativeMap()

  @JvmStatic
  fun createArray(): WritableArray = WritableNativeArray()
}
