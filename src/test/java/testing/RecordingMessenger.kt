package testing

import messaging.ChannelMessenger

/** Records each message to Dart and answers every MessageChannel reply with [answer]. */
class RecordingMessenger(private val answer: String? = "[]") : ChannelMessenger {
    val sent = ArrayList<Pair<String, Any?>>()

    @Suppress("UNCHECKED_CAST")
    override fun send(channel: String, message: Any?, reply: Any?) {
        sent.add(channel to message)
        (reply as? (String?) -> Unit)?.invoke(answer)
    }
}
