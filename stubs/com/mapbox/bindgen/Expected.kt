// Stand-in for the Mapbox engine's bindgen result types (not served): a value or an error.
package com.mapbox.bindgen

class Expected<E, V> private constructor(val error: E?, val value: V?) {
    val isError: Boolean get() = error != null

    companion object {
        @JvmStatic
        fun <E, V> error(error: E) = Expected<E, V>(error, null)

        @JvmStatic
        fun <E, V> value(value: V) = Expected<E, V>(null, value)
    }
}

object None
