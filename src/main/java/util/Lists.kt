/*
 * Wraps varargs or a single item in a list, and gives a read-only view over an existing list.
 */
package util

import java.util.Collections

object Lists {
    @JvmStatic
    fun packArray(vararg items: Any?): List<Any?> = items.toList()

    @JvmStatic
    fun packSingle(item: Any?): List<Any?> = listOf(item)
}

object ListUtils {
    @JvmStatic
    fun <T> unmodifiable(list: List<T>): List<T> = Collections.unmodifiableList(list)
}
