/*
 * Runs three tasks against real objects and prints their outcomes. The first sends a
 * characteristic change to a printing messenger. The second computes a value through kind 12. The
 * third initialises an app through kind 11. Nothing is asserted; the printed lines show the
 * channel message, the computed string and the app's name and options.
 */
package example

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import app.bridge.tasks.BridgeTask
import app.dispatch.TaskRunnable
import ble.BleHost
import ble.CallbackChannel
import completion.TaskResult
import firebasecore.FirebaseInit
import firebasecore.InitOptions
import futures.ResultCompleter
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import messaging.ChannelMessenger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBluetoothGatt

/** Builds three tasks with real objects, runs them and prints what came out. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val dart = object : ChannelMessenger {
            // Prints each outgoing message instead of sending it, and never invokes the reply.
            override fun send(channel: String, message: Any?, reply: Any?) = println("BridgeTask task 2 sent to Dart on $channel: $message")
        }
        val gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"))
        val characteristic = BluetoothGattCharacteristic(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), 0, 0)
        BridgeTask(BleHost(CallbackChannel(dart, "demo")), gatt, characteristic, byteArrayOf(1, 2, 3), 2).run()

        val completer = ResultCompleter()
        // The supplier yields "computed 42", since 6 * 7 is 42.
        TaskRunnable(AtomicBoolean(false), completer, { "computed ${6 * 7}" }, 12).run()
        println("TaskRunnable kind 12 completed with: ${completer.future.delegate.get()}")

        val options = InitOptions("api-key", "1:123:android:abc", null, null, null, null, null, "123", "demo-project")
        val result = TaskResult()
        BridgeTask(FirebaseInit(RuntimeEnvironment.getApplication()), options, "demo-app", result, 11).run()
        // get blocks until kind 11 completes, and throws ExecutionException if the task failed.
        val response = result.result.get() as firebasecore.InitResult
        println("BridgeTask task 11 initialised app ${response.name} with ${response.options}")
    }
}
