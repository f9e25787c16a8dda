/*
 * Checks, under Robolectric, that BridgeTask kinds 0 to 3 and ReplyHandler carry BLE and channel
 * traffic as expected. A RecordingMessenger collects each sent channel name and message as a pair.
 * The assertions compare those pairs with the JSON the tasks should encode. One remote device and
 * one UUID serve all tests.
 */
package ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.*
import app.bridge.tasks.BridgeTask
import app.bridge.tasks.ChannelHost
import channels.ChannelError
import java.util.UUID
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import scanner.BleScanner
import testing.RecordingMessenger

@RunWith(RobolectricTestRunner::class)
class BleTest {
    private val prefix = "dev.flutter.pigeon.universal_ble.UniversalBleCallbackChannel."
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val device = adapter.getRemoteDevice("00:11:22:33:44:55")
    private val uuid = UUID(0, 1)
    private val messenger = RecordingMessenger()

    /**
     * Runs kind 2 for a characteristic change carrying the bytes 1 and 2, the case that sends
     * onValueChanged.
     */
    private fun valueChanged(host: BleHost) =
        BridgeTask(host, ShadowBluetoothGatt.newInstance(device), BluetoothGattCharacteristic(uuid, 0, 0), byteArrayOf(1, 2), 2).run()

    @Test
    fun channelHostSends() {
        var answer: String? = null
        BridgeTask(ChannelHost(messenger), detail = "channel", payload = "message", context = { it: String? -> answer = it }, taskId = 0).run()
        assertEquals(listOf("channel" to "message"), messenger.sent)
        // The answer handed to the context lambda is an empty JSON list, "[]".
        assertEquals("[]", answer)
    }

    @Test
    fun scanRestarts() {
        val scanner = BleScanner(adapter)
        val settings = ScanSettings.Builder().build()
        val callback = object : ScanCallback() {}
        BridgeTask(scanner, mutableListOf<Any?>(), settings, callback, 1).run()
        val scan = shadowOf(adapter.bluetoothLeScanner).activeScans.single()
        // Kind 1 passes the filters, settings and callback straight to the scanner and leaves
        // running true.
        assertEquals(listOf(listOf<Any?>(), settings, callback, true), scan.run { listOf(scanFilters(), scanSettings(), scanCallback(), scanner.running) })
    }

    @Test
    fun valueChangeSent() {
        valueChanged(BleHost(CallbackChannel(messenger, "a")))
        assertEquals(listOf(prefix + "onValueChanged.a" to "[\"${device.address}\",\"$uuid\",[1,2]]"), messenger.sent)
    }

    @Test
    fun scanResultSent() {
        shadowOf(device).apply { setName("band"); setBondState(BluetoothDevice.BOND_BONDED) }
        val services = Ref.ObjectRef<Array<UUID>>()
        val task = BridgeTask(BleHost(CallbackChannel(messenger, "a")), ScanResult(device, null, -50, 0), services, mutableListOf<Any?>(76), 3)
        // The services array is set after the task is built but before it runs, and it still
        // appears in the message, so the task reads the Ref when it runs.
        services.element = arrayOf(uuid)
        task.run()
        // Expected fields in order: address, name "band", true for the bonded state, RSSI -50, the
        // given list [76] and the service UUIDs.
        assertEquals(listOf(prefix + "onScanResult.a" to "[[\"${device.address}\",\"band\",true,-50,[76],[\"$uuid\"]]]"), messenger.sent)
    }

    @Test
    fun emptySuffixAndNoChannel() {
        // Without a suffix, the channel name ends at the method name, with no trailing dot.
        val host = BleHost(CallbackChannel(messenger))
        valueChanged(host)
        host.channel = null
        // With the channel null, kinds 2 and 3 send nothing, so only the first onValueChanged is
        // recorded.
        for (taskId in 2..3) BridgeTask(host, null, null, null, taskId).run()
        assertEquals(listOf(prefix + "onValueChanged"), messenger.sent.map { it.first })
    }

    @Test
    fun replyOutcomes() {
        val results = ArrayList<Result<Unit>>()
        // A three-element reply becomes a ChannelError, an empty list becomes a success, and null
        // becomes a connection failure naming the channel.
        listOf(listOf("code", "bad", 1), listOf<Any?>(), null).forEach(ReplyHandler({ results.add(it) }, "name", 2)::reply)
        assertEquals(listOf("code", 1), (results[0].exceptionOrNull() as ChannelError).run { listOf(code, details) })
        assertEquals(listOf("bad", null, "Unable to establish connection on channel: 'name'."), results.map { it.exceptionOrNull()?.message })
    }
}
