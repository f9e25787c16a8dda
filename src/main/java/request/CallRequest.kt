package request

/** A method call from Dart: its name and arguments. */
class CallRequest(val method: String, val arguments: Any?)

/** Does the work of a method call; the app's code. */
fun interface CallDelegate {
    fun handle(call: CallRequest, arguments: MutableMap<Any?, Any?>)
}
