// Stand-in for React Native's WritableArray (an interface there, with a native implementation),
// backed by an ArrayList.
package com.facebook.react.bridge

/**
 * Values live in a plain list; getters cast the stored entry, getInt and getDouble accepting any
 * Number, and pushes store references uncopied.
 */
open class WritableArray : ReadableArray {
    internal val values = ArrayList<Any?>()

    override fun size() = values.size

    override fun getType(index: Int) = ReadableType.of(values[index])

    override fun getString(index: Int) = values[index] as String?

    override fun getInt(index: Int) = (values[index] as Number).toInt()

    override fun getDouble(index: Int) = (values[index] as Number).toDouble()

    override fun getBoolean(index: Int) = values[index] as Boolean

    override fun getMap(index: Int) = values[index] as ReadableMap

    override fun getArray(index: Int) = values[index] as ReadableArray

    override fun toArrayList() = values.mapTo(ArrayList()) { Arguments.toJava(it) }

    fun pushString(value: String?) { values.add(value) }

    fun pushInt(value: Int) { values.add(value) }

    fun pushDouble(value: Double) { values.add(value) }

    fun pushBoolean(value: Boolean) { values.add(value) }

    fun pushNull() { values.add(null) }

    fun pushMap(value: ReadableMap?) { values.add(value) }

    fun pushArray(value: ReadableArray?) { values.add(value) }

    override fun toString() = values.toString()
}
