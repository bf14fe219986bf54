// Stand-in for React Native's Arguments: makes the maps and arrays modules send to JavaScript.
package com.facebook.react.bridge

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = WritableNativeMap()

    @JvmStatic
    fun createArray() = WritableArray()

    /** Nested maps, lists and arrays become WritableNativeMaps and WritableArrays. */
    @JvmStatic
    fun makeNativeMap(map: Map<String, Any?>?) = WritableNativeMap().apply {
        map?.forEach { (key, value) -> values[key] = toNative(value) }
    }

    @JvmStatic
    fun <T> makeNativeArray(objects: List<T>?) = WritableArray().apply {
        objects?.forEach { values.add(toNative(it)) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun toNative(value: Any?): Any? = when (value) {
        is Map<*, *> -> makeNativeMap(value as Map<String, Any?>)
        is List<*> -> makeNativeArray(value)
        is Array<*> -> makeNativeArray(value.asList())
        else -> value
    }

    internal fun toJava(value: Any?): Any? = when (value) {
        is ReadableMap -> value.toHashMap()
        is ReadableArray -> value.toArrayList()
        else -> value
    }
}
