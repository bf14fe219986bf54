// Stand-in for React Native's ReadableType: the kind of a map or array entry.
package com.facebook.react.bridge

enum class ReadableType {
    Null, Boolean, Number, String, Map, Array;

    companion object {
        fun of(value: Any?): ReadableType = when (value) {
            null -> Null
            is kotlin.Boolean -> Boolean
            is kotlin.Number -> Number
            is ReadableMap -> Map
            is ReadableArray -> Array
            else -> String
        }
    }
}
