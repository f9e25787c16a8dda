package messaging

/**
 * The Flutter engine's messenger, handed in by the app: Dart is the host. [message] is JSON text
 * from a [channels.MessageChannel], or whatever the caller sends directly; [reply], when it comes
 * from a MessageChannel, is a `(String?) -> Unit` that takes Dart's JSON answer.
 */
interface ChannelMessenger {
    fun send(channel: String, message: Any?, reply: Any?)
}
