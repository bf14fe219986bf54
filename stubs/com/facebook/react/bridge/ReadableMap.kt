// Stand-in for React Native's ReadableMap: an object passed from JavaScript.
package com.facebook.react.bridge

interface ReadableMap {
    fun hasKey(name: String): Boolean

    fun getType(name: String): ReadableType

    /** Null when the key is missing or holds null. */
    fun getString(name: String): String?

    fun getInt(name: String): Int

    fun getDouble(name: String): Double

    fun getBoolean(name: String): Boolean

    fun getMap(name: String): ReadableMap?

    fun getArray(name: String): ReadableArray?

    /** Nested maps and arrays become HashMaps and ArrayLists. */
    fun toHashMap(): HashMap<String, Any?>
}
