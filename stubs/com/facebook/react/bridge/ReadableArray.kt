// Stand-in for React Native's ReadableArray: an array passed from JavaScript.
package com.facebook.react.bridge

interface ReadableArray {
    fun size(): Int

    fun getType(index: Int): ReadableType

    fun getString(index: Int): String?

    fun getInt(index: Int): Int

    fun getDouble(index: Int): Double

    fun getBoolean(index: Int): Boolean

    fun getMap(index: Int): ReadableMap

    fun getArray(index: Int): ReadableArray

    /** Nested maps and arrays become HashMaps and ArrayLists. */
    fun toArrayList(): ArrayList<Any?>
}
