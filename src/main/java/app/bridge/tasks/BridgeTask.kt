/*
 * Runs one of many deferred callbacks behind a single Runnable. The constructors store four
 * untyped slots plus taskId, and run() switches on taskId, casts the slots to the types that
 * branch expects, and does the work. The branches forward BLE value and scan events over message
 * channels, call method-channel delegates and report through a ResultCallback, push GeoJSON data
 * into a style, rasterize PDF pages for printing, notify state listeners before scheduling work,
 * initialize a Firebase app, and relay camera-capture and WebView events. Case 7 posts a further
 * BridgeTask with taskId 8 to a main handler, so a GeoJSON failure is reported in a second step.
 * Each taskId must be paired with slot values of the matching types, or run() fails with
 * ClassCastException.
 */
package app.bridge.tasks

import request.CallRequest

import sink.OfflineSink

import ble.BleHost
import ble.CallbackChannel
import ble.ReplyHandler
import ble.ReplyWrapper
import ble.ScanResultMessage

import firebase.AppOptions
import firebase.AppRegistry

import futures.ResultCallback

import app.dispatch.CallbackHolder
import app.dispatch.TaskRunnable

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelFileDescriptor
import android.os.Trace
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.work.impl.WorkDatabase

import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None
import com.mapbox.common.MapboxTracing
import com.mapbox.maps.GeoJSONSourceData
import com.mapbox.maps.MapLoadingError
import com.mapbox.maps.MapLoadingErrorType
import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.MapboxStyleManager
import com.mapbox.maps.mapbox_maps.offline.OfflineController

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Date
import java.util.UUID

import scheduling.StateListener
import scheduling.WorkScheduler

import config.SchedulerConfig

import kotlin.jvm.internal.Ref

import org.json.JSONObject

import channels.MessageChannel

import model.StateChange

import firebasecore.FirebaseInit
import firebasecore.InitOptions
import firebasecore.InitResult

import webview.IgnoredReply
import webview.ReplyCallback
import webview.WebChromeClientHolder
import webview.WebViewClientHolder

import compat.ErrorInfo

import methods.MethodChannelHandler

import relay.ChannelHandler

import geojson.GeoJsonSourceHolder

import printing.PrintCompletion
import printing.RasterizedPage
import printing.PrintingHost

import concurrent.TaskWaiter

import completion.TaskResult

import validation.Checks

import util.ListUtils
import util.Lists

import scanner.BleScanner

// Deferred callback; taskId selects which piece of work run() performs.
class BridgeTask : Runnable {
    /**
     * Fourth slot, whose type depends on taskId: for example the ScanCallback for case 1, the
     * scale Double for case 9 or the failure Date for case 8.
     */
    @JvmField
    val `context`: Any?
    @JvmField
    val detail: Any?
    @JvmField
    val owner: Any?
    @JvmField
    val payload: Any?
    @JvmField
    val taskId: Int


    /**
     * Stores the arguments positionally: detail comes before payload here, the reverse of the next
     * constructor.
     */
    constructor(owner: Any?, detail: Any?, payload: Any?, context: Any?, taskId: Int) {
        this.taskId = taskId
        this.owner = owner
        this.detail = detail
        this.payload = payload
        this.context = context
    }

    /**
     * Both constructors accept a String in third position, and Kotlin then picks this more
     * specific one, so the second argument becomes payload and the third becomes detail.
     */
    constructor(owner: Any?, payload: Any?, detail: String?, context: Any?, taskId: Int) {
        this.taskId = taskId
        this.owner = owner
        this.payload = payload
        this.detail = detail
        this.context = context
    }

    /**
     * Fixes taskId at 6 so run() forwards these four values to OfflineController.onLoadFinished.
     */
    constructor(sink: OfflineSink, expected: Expected<*, *>, controller: OfflineController, detail: String) {
        this.taskId = 6
        this.owner = sink
        this.payload = expected
        this.context = controller
        this.detail = detail
    }

    /**
     * Needed because several branches cast slots to generic collection types, whose element types
     * can't be checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Each branch returns right after its work, so exactly one branch runs per call.
        when (taskId) {
            0 -> {
                (this.owner as ChannelHost).sender.send(this.detail as String, this.payload as String, this.context)
                return
            }
            1 -> {
                Log.d("UniversalBlePlugin", "Retrying scan after delay")
                val scanner = this.owner as BleScanner
                // The running flag is cleared before startScan is called again with the saved
                // filters (detail), settings (payload) and callback (context).
                scanner.running = false
                scanner.startScan(this.detail as MutableList<Any?>, this.payload as ScanSettings, this.context as ScanCallback)
                return
            }
            2 -> {
                val channel = (this.owner as BleHost).channel
                // Without a callback channel the value-changed event is dropped with no error.
                if (channel != null) {
                    val address = (this.detail as BluetoothGatt).device.address
                    val characteristicId = (this.payload as BluetoothGattCharacteristic).uuid.toString()
                    val reply = ReplyWrapper(0)
                    val value = this.context as ByteArray
                    val suffix = channel.messageChannelSuffix
                    // "." + suffix is appended only for a non-empty suffix. Suffix "a" yields a name
                    // ending in ".a"; an empty suffix appends "".
                    val channelName = "dev.flutter.pigeon.universal_ble.UniversalBleCallbackChannel.onValueChanged" +
                        (if (suffix.length > 0) "." + suffix else "")
                    val codec = CallbackChannel.codec.value
                    val messenger = channel.messenger
                    // The list sent is [device address, characteristic UUID string, raw value
                    // bytes]; the reply handler receives the channel name for its own use.
                    MessageChannel(messenger, channelName, codec, null)
                        .send(Lists.packArray(address, characteristicId, value), ReplyHandler(reply, channelName, 2))
                }
                return
            }
            3 -> {
                val channel = (this.owner as BleHost).channel
                if (channel != null) {
                    val result = this.detail as ScanResult
                    val name = result.device.name
                    val address = result.device.address
                    // Only BOND_BONDED counts as bonded; a device still in BOND_BONDING is
                    // reported as false.
                    val bonded = result.device.bondState == BluetoothDevice.BOND_BONDED
                    val rssi = result.rssi.toLong()
                    // payload is a Ref whose element is an array of UUIDs; each is converted to
                    // its string form, so an empty array yields an empty service list.
                    val uuids = (this.payload as Ref.ObjectRef<*>).element as Array<*>
                    val serviceUuids = ArrayList<String>(uuids.size)
                    for (uuid in uuids) {
                        serviceUuids.add((uuid as UUID).toString())
                    }
                    // The service list is passed on in unmodifiable form.
                    val services = ListUtils.unmodifiable(serviceUuids)
                    // context is passed through as the list argument of the message, cast without
                    // any check of its elements.
                    val message = ScanResultMessage(address, name, bonded, rssi, this.context as MutableList<Any?>, services)
                    val reply = ReplyWrapper(2)
                    val suffix = channel.messageChannelSuffix
                    val channelName = "dev.flutter.pigeon.universal_ble.UniversalBleCallbackChannel.onScanResult" +
                        (if (suffix.length > 0) "." + suffix else "")
                    val codec = CallbackChannel.codec.value
                    val messenger = channel.messenger
                    MessageChannel(messenger, channelName, codec, null)
                        .send(Lists.packSingle(message), ReplyHandler(reply, channelName, 1))
                }
                return
            }
            4 -> {
                val call = this.detail as CallRequest
                val arguments = this.payload as MutableMap<Any?, Any?>
                val callback = this.context as ResultCallback
                val handler = this.owner as MethodChannelHandler
                try {
                    // success(null) is sent only when handle returns normally; a RuntimeException
                    // goes to callback.error, and other Throwables propagate out of run().
                    handler.delegate.handle(call, arguments)
                    callback.success(null)
                } catch (e: RuntimeException) {
                    callback.error(e)
                }
                return
            }
            5 -> {
                val call = this.detail as CallRequest
                val arguments = this.payload as MutableMap<Any?, Any?>
                val callback = this.context as ResultCallback
                val handler = this.owner as ChannelHandler
                try {
                    // Same contract as case 4, with a ChannelHandler as owner.
                    handler.delegate.handle(call, arguments)
                    callback.success(null)
                } catch (e: RuntimeException) {
                    callback.error(e)
                }
                return
            }
            6 -> {
                OfflineController.onLoadFinished(this.owner as OfflineSink, this.payload as Expected<*, *>, this.context as OfflineController, this.detail as String)
                return
            }
            7 -> {
                val style = this.owner as MapboxStyleManager
                val holder = this.payload as GeoJsonSourceHolder
                val dataId = this.detail as String
                val data = this.context as GeoJSONSourceData
                // The flag is read once so that beginSection and endSection stay paired even if
                // tracing is toggled during the call.
                val platformTracingEnabled = MapboxTracing.platformTracingEnabled
                if (platformTracingEnabled) {
                    Trace.beginSection("mbx: GeoJSONSource#setSourceData")
                }

                var expected: Expected<String, None>? = null
                var failure: Throwable? = null
                // A thrown exception is kept in failure rather than propagated, so both failure
                // paths reach the reporting step below.
                try {
                    expected = style.setStyleGeoJSONSourceData(holder.sourceId, dataId, data)
                } catch (e: Throwable) {
                    failure = e
                } finally {
                    // Ending the section in finally closes the trace section even when
                    // setStyleGeoJSONSourceData throws.
                    if (platformTracingEnabled) {
                        Trace.endSection()
                    }
                }

                // && binds tighter than ||, so this reports when the call returned an error result
                // or threw; a non-error result with no exception skips reporting.
                if (expected != null && expected.isError || failure != null) {
                    val json = JSONObject()
                    json.put("dataId", dataId)
                    val builder = StringBuilder("setStyleGeoJSONSourceData error: ")
                    // The returned error text is preferred; when the call threw, expected stays
                    // null and the exception message is used, and a null message is appended as
                    // the text "null".
                    val message = expected?.error ?: failure?.message
                    // For dataId "d1" and error text "bad", message becomes
                    // "setStyleGeoJSONSourceData error: bad".
                    json.put("message", builder.append(message).toString())
                    val errorJson = json.toString()
                    // The timestamp is taken here, at failure time, not when case 8 later runs.
                    val date = Date()
                    MapboxLogger.logW("GeoJsonSource", "set GeoJSON data error: " + errorJson)
                    // With a GeoJsonSourceHolder as third argument, only the first constructor
                    // applies, so errorJson lands in detail and holder in payload, which is
                    // exactly how case 8 reads them.
                    holder.mainHandler.value.post(BridgeTask(style, errorJson, holder, date, 8))
                }
                return
            }
            8 -> {
                val style = this.owner as MapboxStyleManager
                val message = this.detail as String
                val holder = this.payload as GeoJsonSourceHolder
                val date = this.context as Date
                // Emits a SOURCE-type loading error carrying the error JSON, the holder's source
                // id and the time of failure.
                style.mapLoadingErrorDelegate.sendMapLoadingError(MapLoadingError(MapLoadingErrorType.SOURCE, message, holder.sourceId, null, date))
                return
            }
            9 -> {
                val bytes = this.detail as ByteArray
                val scale = this.context as Double
                val printer = this.owner as PrintingHost
                var error: String? = null
                var file: File? = null
                var input: FileInputStream? = null
                var descriptor: ParcelFileDescriptor? = null
                try {
                    // The bytes are written to a temp file in the host's cache directory so that
                    // PdfRenderer can be given a seekable file descriptor.
                    file = File.createTempFile("printing", null, printer.host.cacheDir)
                    val output = FileOutputStream(file)
                    output.write(bytes)
                    output.close()
                    input = FileInputStream(file)
                    // The renderer gets a duplicate of the stream's descriptor, so it keeps its
                    // own open handle.
                    descriptor = ParcelFileDescriptor.dup(input.fd)
                    val renderer = PdfRenderer(descriptor)
                    // The file is deleted right after the renderer opens it, since reading goes
                    // through the open descriptor; a failed delete is only logged.
                    if (!file.delete()) {
                        Log.e("PDF", "Unable to delete temporary file")
                    }

                    // payload lists page indices to render, and null means all pages in order. For
                    // example, [2, 0] renders page 2 and then page 0, while an empty list renders
                    // nothing.
                    val pages = this.payload as ArrayList<*>?
                    val count = if (pages != null) pages.size else renderer.pageCount
                    for (index in 0 until count) {
                        val page = renderer.openPage(if (pages == null) index else pages[index] as Int)
                        // Size is scaled and truncated: a 612 by 792 page at scale 1.5 gives 918
                        // by 1188.
                        val width = (page.width * scale).toInt()
                        val height = (page.height * scale).toInt()
                        val matrix = Matrix()
                        // The matrix scales drawing by the same factor, so the page fills the
                        // scaled bitmap.
                        matrix.setScale(scale.toFloat(), scale.toFloat())
                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        page.close()
                        // ARGB_8888 uses 4 bytes per pixel, so 918 by 1188 needs 4,362,336 bytes.
                        val buffer = ByteBuffer.allocate(width * 4 * height)
                        bitmap.copyPixelsToBuffer(buffer)
                        // The bitmap is recycled once its pixels are copied into the buffer, which
                        // is what gets posted.
                        bitmap.recycle()
                        // Each page is posted to the main looper as soon as it is rendered, in
                        // rendering order.
                        Handler(Looper.getMainLooper()).post(RasterizedPage(printer, buffer, width, height))
                    }
                    renderer.close()
                    input.close()
                } catch (e: IOException) {
                    // The IOException message becomes the reported error, and the descriptor,
                    // stream and temp file are released; pages already posted stay posted.
                    e.printStackTrace()
                    error = e.message
                    descriptor?.close()
                    input?.close()
                    file?.delete()
                }

                // Posted after all page posts on the same main looper, so completion runs after
                // them; error is null on success.
                Handler(Looper.getMainLooper()).post(PrintCompletion(printer, error, 0))
                return
            }
            10 -> {
                val listeners = this.owner as MutableList<StateListener>
                // Every listener receives the new state, on this thread, before any work is
                // scheduled.
                for (listener in listeners) {
                    listener.onStateChanged((this.detail as StateChange).state)
                }

                // The same listener list is handed to the scheduler along with the config and
                // database.
                WorkScheduler.schedule(this.payload as SchedulerConfig, this.context as WorkDatabase, listeners)
                return
            }
            11 -> {
                val options = this.payload as InitOptions
                val result = this.context as TaskResult
                val plugin = this.owner as FirebaseInit
                val appOptions: AppOptions
                val projectId: String?
                try {
                    val apiKey = options.apiKey
                    Checks.checkNotEmpty(apiKey, "ApiKey must be set.")
                    val applicationId = options.applicationId
                    Checks.checkNotEmpty(applicationId, "ApplicationId must be set.")
                    appOptions = AppOptions(applicationId, apiKey, options.databaseURL, options.deepLinkURL, options.gaTrackingId, options.storageBucket, options.appName, options.gcmSenderId)
                    try {
                        // Looper.prepare throws on a thread that already has a looper; that
                        // exception is swallowed, so this step works either way.
                        Looper.prepare()
                    } catch (ignored: Exception) {
                    }

                    projectId = options.projectId
                } catch (e: Exception) {
                    result.fail(e)
                    return
                }

                val appName = this.detail as String
                try {
                    // The project id is recorded under the app name only when one was given.
                    if (projectId != null) {
                        FirebaseInit.instances.put(appName, projectId)
                    }
                    val app = AppRegistry.initializeApp(appOptions, plugin.context, appName)
                    val appResult = TaskResult()
                    // The new app and a fresh TaskResult go to a TaskRunnable on the cached thread
                    // pool; the value awaited from that result, cast to InitResult, is what gets
                    // reported.
                    FlutterFirebasePlugin.cachedThreadPool.execute(TaskRunnable(plugin, app, appResult, 17))
                    result.succeed(TaskWaiter.awaitResult(appResult.result) as InitResult)
                    return
                } catch (e: Exception) {
                    // Any failure while creating the app, running the follow-up or waiting for it
                    // is reported through result.fail.
                    result.fail(e)
                }
                return
            }
            12 -> {
                ((this.owner as CallbackHolder).callback as CameraCaptureSession.CaptureCallback).onCaptureCompleted((this.detail as CameraCaptureSession), (this.payload as CaptureRequest), (this.context as TotalCaptureResult))
                return
            }
            13 -> {
                ((this.owner as CallbackHolder).callback as CameraCaptureSession.CaptureCallback).onCaptureProgressed((this.detail as CameraCaptureSession), (this.payload as CaptureRequest), (this.context as CaptureResult))
                return
            }
            14 -> {
                ((this.owner as CallbackHolder).callback as CameraCaptureSession.CaptureCallback).onCaptureFailed((this.detail as CameraCaptureSession), (this.payload as CaptureRequest), (this.context as CaptureFailure))
                return
            }
            15 -> {
                val reply = IgnoredReply(4)
                val holder = this.owner as WebViewClientHolder
                val delegate = holder.delegate
                val view = this.detail as WebView
                val request = this.payload as WebResourceRequest
                val error = this.context as ErrorInfo
                val channelContext = delegate.channel
                val codec = channelContext.codec()
                val messenger = channelContext.messenger
                // The holder itself goes first in the list, followed by the view, the request and
                // the compat error.
                MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat", codec, null)
                    .send(Lists.packArray(holder, view, request, error), ReplyCallback(20, reply))
                return
            }
            16 -> {
                val reply = IgnoredReply(4)
                val holder = this.owner as WebViewClientHolder
                // Cases 16 to 18 call the client delegate directly rather than building a channel
                // here.
                holder.delegate.onReceivedHttpError(holder, (this.detail as WebView), (this.payload as WebResourceRequest), (this.context as WebResourceResponse), reply)
                return
            }
            17 -> {
                val reply = IgnoredReply(4)
                val holder = this.owner as WebViewClientHolder
                holder.delegate.onCreateWindow(holder, (this.detail as WebView), (this.payload as Message), (this.context as Message), reply)
                return
            }
            18 -> {
                val reply = IgnoredReply(4)
                val holder = this.owner as WebViewClientHolder
                holder.delegate.onReceivedSslError(holder, (this.detail as WebView), (this.payload as SslErrorHandler), (this.context as SslError), reply)
                return
            }
            19 -> {
                val reply = IgnoredReply(5)
                val holder = this.owner as WebChromeClientHolder
                // Cases 19 and 20 mirror 17 and 18 for a WebChromeClientHolder owner.
                holder.delegate.onCreateWindow(holder, (this.detail as WebView), (this.payload as Message), (this.context as Message), reply)
                return
            }
            20 -> {
                val reply = IgnoredReply(5)
                val holder = this.owner as WebChromeClientHolder
                holder.delegate.onReceivedSslError(holder, (this.detail as WebView), (this.payload as SslErrorHandler), (this.context as SslError), reply)
                return
            }
            21 -> {
                val reply = IgnoredReply(5)
                val holder = this.owner as WebChromeClientHolder
                val delegate = holder.delegate
                val view = this.detail as WebView
                val request = this.payload as WebResourceRequest
                val error = this.context as WebResourceError
                val channelContext = delegate.channel
                val codec = channelContext.codec()
                val messenger = channelContext.messenger
                MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", codec, null)
                    .send(Lists.packArray(holder, view, request, error), ReplyCallback(21, reply))
                return
            }
            else -> {
                val reply = IgnoredReply(5)
                val holder = this.owner as WebChromeClientHolder
                // Reached for any taskId not matched above, so the slots must then hold the
                // HTTP-error arguments.
                holder.delegate.onReceivedHttpError(holder, (this.detail as WebView), (this.payload as WebResourceRequest), (this.context as WebResourceResponse), reply)
            }
        }
    }
}
