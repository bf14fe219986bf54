// Stand-in for Google Play's Task: the result of a store request, here known at once.
package com.google.android.play.core.tasks

class Task<T>(private val result: T) {
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        listener(result)
        return this
    }
}
