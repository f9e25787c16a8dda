/*
 * Converts values to and from JSON text. encode builds an org.json tree and prints it, and decode
 * parses text back into lists and maps. Subclasses take over values of other types through
 * encodeOther.
 */
package channels

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** Encodes messages as JSON text: lists, arrays and maps recursively; other objects through [encodeOther]. */
open class MessageCodec {
    fun encode(message: Any?): String = toJson(message).toString()

    /**
     * Null text gives null without parsing.
     */
    fun decode(text: String?): Any? = if (text == null) null else fromJson(JSONTokener(text).nextValue())

    /**
     * Map keys are turned into strings, so a map keyed by 1 decodes keyed by "1".
     */
    fun toJson(value: Any?): Any? = when (value) {
        null -> JSONObject.NULL
        is String, is Number, is Boolean, is ByteArray -> JSONObject.wrap(value)
        is Map<*, *> -> JSONObject().also { json -> value.forEach { (k, v) -> json.put(k.toString(), toJson(v)) } }
        is Collection<*> -> JSONArray(value.map(::toJson))
        is Array<*> -> toJson(value.asList())
        else -> encodeOther(value)
    }

    protected open fun encodeOther(value: Any): Any? = JSONObject.wrap(value)

    private fun fromJson(json: Any?): Any? = when (json) {
        // JSON null comes back as Kotlin null; numbers, strings and booleans pass through as
        // org.json parsed them.
        JSONObject.NULL -> null
        is JSONArray -> (0 until json.length()).map { fromJson(json.get(it)) }
        is JSONObject -> json.keys().asSequence().associateWith { fromJson(json.get(it)) }
        else -> json
    }
}
