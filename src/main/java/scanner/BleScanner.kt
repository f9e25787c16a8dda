/*
 * Starts a BLE scan on the adapter's scanner with the caller's filters, settings and callback, and
 * records that a scan is running.
 */
package scanner

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

/** Starts BLE scans through the adapter's BluetoothLeScanner. */
class BleScanner(private val adapter: BluetoothAdapter) {
    @JvmField
    var running = false

    @Suppress("UNCHECKED_CAST", "MissingPermission")
    fun startScan(filters: MutableList<Any?>, settings: ScanSettings, callback: ScanCallback) {
        adapter.bluetoothLeScanner.startScan(filters as List<ScanFilter>, settings, callback)
        // Set only after startScan returns, so a start that throws leaves the flag false.
        running = true
    }
}
