/*
 * Throws IllegalArgumentException with the given message when a string is null or empty.
 */
package validation

object Checks {
    @JvmStatic
    fun checkNotEmpty(value: String?, message: String) {
        if (value.isNullOrEmpty()) throw IllegalArgumentException(message)
    }
}
