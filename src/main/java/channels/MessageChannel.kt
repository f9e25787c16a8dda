package channels

import messaging.ChannelMessenger

/** Takes Dart's decoded answer to a message. */
fun interface Reply {
    fun reply(answer: Any?)
}

/** An error that Dart answered with, or the failure to reach it. */
class ChannelError(val code: String, message: String?, val details: Any?) : Exception(message)

/**
 * Reads a pigeon answer: a list of more than one element is an error (code, message, details),
 * another list is success, anything else means the channel could not be reached.
 */
fun replyResult(answer: Any?, channelName: String): Result<Unit> = when {
    answer is List<*> && answer.size > 1 ->
        Result.failure(ChannelError(answer[0] as String, answer[1] as String?, answer[2]))
    answer is List<*> -> Result.success(Unit)
    else -> Result.failure(ChannelError("channel-error", "Unable to establish connection on channel: '$channelName'.", ""))
}

/** Sends codec-encoded messages on one named channel and decodes the answers. */
class MessageChannel(val messenger: ChannelMessenger, val name: String, val codec: MessageCodec, val taskQueue: Any?) {
    fun send(message: Any?, reply: Reply?) {
        messenger.send(name, codec.encode(message), { answer: String? -> reply?.reply(codec.decode(answer)) })
    }
}
