// Stand-in for React Native's WritableNativeMap, backed by a LinkedHashMap instead of native code.
package com.facebook.react.bridge

/**
 * Entries keep insertion order; getters cast the stored value, getInt and getDouble accept any
 * Number, and putMap and putArray store references uncopied.
 */
open class WritableNativeMap : WritableMap {
    internal val values = LinkedHashMap<String, Any?>()

    override fun hasKey(name: String) = values.containsKey(name)

    override fun getType(name: String) = ReadableType.of(values[name])

    override fun getString(name: String) = values[name] as String?

    override fun getInt(name: String) = (values[name] as Number).toInt()

    override fun getDouble(name: String) = (values[name] as Number).toDouble()

    override fun getBoolean(name: String) = values[name] as Boolean

    override fun getMap(name: String) = values[name] as ReadableMap?

    override fun getArray(name: String) = values[name] as ReadableArray?

    override fun toHashMap() = values.mapValuesTo(HashMap()) { Arguments.toJava(it.value) }

    override fun putString(key: String, value: String?) { values[key] = value }

    override fun putInt(key: String, value: Int) { values[key] = value }

    override fun putDouble(key: String, value: Double) { values[key] = value }

    override fun putBoolean(key: String, value: Boolean) { values[key] = value }

    override fun putNull(key: String) { values[key] = null }

    override fun putMap(key: String, value: ReadableMap?) { values[key] = value }

    override fun putArray(key: String, value: ReadableArray?) { values[key] = value }

    override fun toString() = values.toString()
}
