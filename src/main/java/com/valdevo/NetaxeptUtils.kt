/*
 * Converts Kotlin lists and string-keyed maps into React Native bridge arrays and maps, recursing
 * into nested lists, arrays and maps. Both functions return null for null input, and values of any
 * type not listed in their when branches, such as Long or Float, are skipped without error.
 */
package com.valdevo

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

fun listToBridge(list: List<Any?>?): WritableArray? {
  list?.let {
    val array = Arguments.createArray()
    it.forEach {
      when(it) {
        is String -> array.pushString(it)
        is Int -> array.pushInt(it)
        is Double -> array.pushDouble(it)
        is Boolean -> array.pushBoolean(it)
        is List<*> -> array.pushArray(listToBridge(it))
        is Array<*> -> array.pushArray(listToBridge(it.toList()))
        is Map<*, *> -> @Suppress("UNCHECKED_CAST") array.pushMap((it as Map<String, Any>).mapToBridge())
        // Nulls become JS null, so array indexes stay aligned with the list.
        null -> array.pushNull()
      }
    }
    return array
  }

  return null
}

fun Map<String, Any?>?.mapToBridge(): WritableMap? {
  this?.let {
    val map = Arguments.createMap()
    val iterator = it.iterator()
    while (iterator.hasNext()) {
      val entry = iterator.next()
      when (val value = entry.value) {
        is String -> map.putString(entry.key, value)
        is Int -> map.putInt(entry.key, value)
        is Double -> map.putDouble(entry.key, value)
        is Boolean -> map.putBoolean(entry.key, value)
        is List<*> -> map.putArray(entry.key, listToBridge(value))
        is Array<*> -> map.putArray(entry.key, listToBridge(value.toList()))
        is Map<*, *> -> @Suppress("UNCHECKED_CAST") map.putMap(entry.key, (value as Map<String, Any?>).mapToBridge())
        // Null values keep their key, unlike unsupported types, which drop it.
        null -> map.putNull(entry.key)
      }
    }
    return map
  }

  return null
}
