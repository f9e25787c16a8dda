package ble

import channels.MessageCodec
import channels.Reply
import channels.replyResult
import messaging.ChannelMessenger

/** The BLE plugin's state: its channel to Dart, if attached. */
class BleHost(@JvmField var channel: CallbackChannel?)

/** Messenger and channel-name suffix for the plugin's callbacks to Dart. */
class CallbackChannel(@JvmField val messenger: ChannelMessenger, @JvmField val messageChannelSuffix: String = "") {
    companion object {
        /** Pigeon's codec: a [ScanResultMessage] goes as its field list. */
        @JvmField
        val codec: Lazy<MessageCodec> = lazy {
            object : MessageCodec() {
                override fun encodeOther(value: Any): Any? =
                    if (value is ScanResultMessage) toJson(value.toList()) else super.encodeOther(value)
            }
        }
    }
}

/** The plugin's own callback for value-change (0) and scan-result (2) events: it takes the Result, nothing more. */
class ReplyWrapper(val kind: Int) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {}
}

/** Reads Dart's answer on [channelName] for onScanResult (1) and onValueChanged (2) and gives it to [callback]. */
class ReplyHandler(val callback: (Result<Unit>) -> Unit, val channelName: String, val kind: Int) : Reply {
    override fun reply(answer: Any?) = callback(replyResult(answer, channelName))
}

class ScanResultMessage(
    val address: String?,
    val name: String?,
    val bonded: Boolean,
    val rssi: Long,
    val manufacturerData: List<Any?>,
    val services: List<String>,
) {
    fun toList(): List<Any?> = listOf(address, name, bonded, rssi, manufacturerData, services)
}
