/*
 * Runs one of many small callbacks, chosen by the integer kind given at construction, so a single
 * Runnable class can be posted to executors for camera control, event scheduling, work processing,
 * plugin bridging, web view and emoji font work. Each branch of run casts target, first and second
 * to the types that branch expects. A kind paired with the wrong objects therefore fails with
 * ClassCastException when the task runs, not when it is built. The secondary constructors fix the
 * kind and argument order for kinds 4, 13 and 14, and the kind 4 constructor also stores a
 * schedule callback that only that branch reads. Instances share no state; each branch acts only
 * on the objects passed in.
 */
package app.dispatch

import android.content.Intent
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.util.Log
import android.util.Rational
import android.view.Surface
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.lifecycle.Observer

import camera.CaptureConfigBuilder
import camera.CaptureFailure
import camera.MeteringAction
import camera.OperationCanceledException

import camera2.Camera2Config

import collections.CompactMap
import collections.MapHolder
import collections.RunCondition

import com.google.firebase.messaging.FirebaseMessaging
import com.mapbox.common.LifecycleMonitorAndroid
import com.mapbox.common.LifecycleMonitoringState
import com.mapbox.common.TileRegionEstimateProgress
import com.mapbox.common.TileRegionLoadProgress
import com.mapbox.maps.StylePackLoadProgress
import com.mapbox.maps.mapbox_maps.offline.OfflineController
import com.mapbox.maps.mapbox_maps.offline.TileStoreController

import common.WorkSpecs

import control.CameraControlImpl
import control.FocusCaptureCallback
import control.FocusMeteringControl
import control.FocusResultListener
import control.FocusTimeoutTask

import core.CameraInfoInternal
import core.CaptureTask
import core.CriticalTask
import core.MutableOptions
import core.OptionPriority
import core.Options

import emoji.EmojiFontLoader

import emojicompat.LoaderCallback

import emojiconfig.DefaultEmojiConfig
import emojiconfig.InitCallback

import firebase.AppInstance

import firebasecore.CorePlugin
import firebasecore.PigeonInitializeResponse

import futures.CompleterFuture
import futures.ResultCompleter

import intents.IntentHandler

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import messagingplugin.MessagingPlugin

import model.EntryHandler
import model.ProcessorRef

import processing.StartStopToken
import processing.WorkProcessor
import processing.WorkerWrapper

import scheduler.DefaultScheduler

import backendimpl.DecoratingBackend
import backends.TransportBackend

import session.SessionStateCallbackWrapper

import state.RunGate

import taskutil.TaskAwaiter

import tasks.TaskCompletion

import transport.TransportContext
import transport.TransportEvent

import java.util.AbstractMap
import java.util.Collections
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import webview.IgnoredReply
import webview.WebViewClientCompatImpl
import webview.WebViewClientImpl

import workers.RuntimeExtras
import workers.WorkLogger

// Runnable whose work is chosen by `kind`; `target` is the object acted on and
// `first` and `second` carry the arguments of that branch.
class TaskRunnable(
    @JvmField val target: Any?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int,
) : Runnable {

    /**
     * Builds a kind 4 task: target is the scheduler, first the transport context and second the
     * event, matching the casts in that branch. The callback is kept in its own field because the
     * primary constructor has no slot for it.
     */
    constructor(scheduler: DefaultScheduler, context: TransportContext, callback: ScheduleCallback?, event: TransportEvent) :
        this(scheduler, context, event, 4) {
        // This body runs after the primary constructor, including the null initialiser of callback
        // declared below, so the value assigned here is not overwritten.
        this.callback = callback
    }

    /** Told by kind 4 whether its event was scheduled. */
    private var callback: ScheduleCallback? = null

    /**
     * Builds a kind 13 task, storing the lambda in second as the Lambda base type; kind 13 casts
     * it back to a function type before invoking it.
     */
    constructor(cancelled: AtomicBoolean, completer: ResultCompleter, task: () -> Any?) :
        this(cancelled, completer, task as kotlin.jvm.internal.Lambda<*>, 13)

    /**
     * Builds a kind 14 task with the wrapper in first and the future in second, which is the order
     * finishJob reads them in.
     */
    constructor(processor: WorkProcessor, future: CompleterFuture, wrapper: WorkerWrapper) :
        this(processor, wrapper, future, 14)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind outside 0 to 24, including negative values, falls through to the else branch at
        // the end, which loads the emoji font.
        when (kind) {
            0 -> {
                // Logs the finished listener, then drops the subscriber from the monitor's pending
                // list. remove uses equals, removes at most one occurrence and leaves the list
                // unchanged if the subscriber is absent.
                val monitor = target as RequestMonitor
                val listener = first as RequestListener?
                val subscriber = second as CompleterFuture?
                Log.d("RequestMonitor", "RequestListener $listener done $monitor")
                (monitor.pending as MutableList<Any?>).remove(subscriber)
            }
            1 -> throw NullPointerException()
            2 -> {
                val failure = target as CaptureFailure?
                val task = first as CaptureTask
                // A non-null failure wins: the result list in second is delivered only when target
                // is null, so a task built with both reports only the failure.
                if (failure != null) {
                    task.callback.onFailure(failure)
                } else {
                    task.callback.onSuccess(second as List<*>?)
                }
            }
            3 -> {
                val cameraInfos = target as ArrayList<*>
                val observer = first as Observer
                val cameraId = second as String?
                try {
                    var match: Any? = null
                    for (candidate in cameraInfos) {
                        // Takes the first camera whose id equals cameraId. == on strings compares
                        // contents, and a null cameraId matches only a camera whose id is also
                        // null.
                        if ((candidate as CameraInfoInternal).getCameraId() == cameraId) {
                            match = candidate
                            break
                        }
                    }
                    val info = match as CameraInfoInternal?
                    if (info != null) {
                        // With no matching camera or no state object, nothing is registered. Any
                        // IllegalArgumentException from the lookup or from observeForever is
                        // swallowed, so the caller gets no signal either way.
                        val cameraState = info.getCameraState()
                        if (cameraState != null) {
                            cameraState.observeForever(observer)
                        }
                    }
                } catch (ignored: IllegalArgumentException) {
                }
            }
            // An unknown backend name is reported to callback as an IllegalArgumentException
            // rather than thrown. Otherwise the event is decorated by its backend and handed to
            // the scheduler's guard as a critical section. Any Exception from lookup, decoration
            // or the critical section is logged and passed to callback.
            4 -> {
                val context = first as TransportContext
                val backendName = context.backendName
                val event = second as TransportEvent
                val scheduler = target as DefaultScheduler
                val logger = DefaultScheduler.LOGGER
                try {
                    val backend: TransportBackend? = scheduler.backendRegistry.get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        callback?.onSchedule(IllegalArgumentException(message))
                    } else {
                        // Every registered backend is cast to DecoratingBackend here; any other
                        // TransportBackend type throws ClassCastException, which the catch below
                        // logs and reports.
                        val decorated = (backend as DecoratingBackend).decorate(event)
                        val guard = scheduler.guard
                        val section = CriticalTask(scheduler, context, decorated, 1)
                        guard.runCriticalSection(section)
                        // callback hears null only after runCriticalSection has returned without
                        // throwing.
                        callback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event ${e.message}")
                    callback?.onSchedule(e)
                }
            }
            5 -> {
                val condition = target as RunCondition
                val whenSatisfied = first as Runnable
                val otherwise = second as Runnable
                // The flag is read once, when the task runs, not when it was built, and exactly
                // one of the two runnables is run.
                if (condition.satisfied) {
                    whenSatisfied.run()
                } else {
                    otherwise.run()
                }
            }
            6 -> (target as EntryHandler).handle(first as MapHolder, second as Map.Entry<*, *>)
            7 -> {
                val gate = target as RunGate
                val whenOpen = first as Runnable
                val otherwise = second as Runnable
                // Same choice as kind 5, but read from the gate's open flag.
                if (gate.open) {
                    whenOpen.run()
                } else {
                    otherwise.run()
                }
            }
            // These branches pass their three values unchanged to static helpers, so wrapping them
            // here only decides which executor runs the call and when.
            8 -> LifecycleMonitorAndroid.notifyObserver(target as Map.Entry<*, *>, first as LifecycleMonitoringState, second as String)
            9 -> OfflineController.onStylePackLoadProgress(target as OfflineController, first as String, second as StylePackLoadProgress)
            10 -> TileStoreController.onTileRegionLoadProgress(target as TileStoreController, first as String, second as TileRegionLoadProgress)
            11 -> TileStoreController.onTileRegionEstimateProgress(target as TileStoreController, first as String, second as TileRegionEstimateProgress)
            // The cancelled flag is read once before starting. If it is already set, this task
            // never completes the completer. A cancel that arrives while the task is running does
            // not stop it.
            12 -> {
                val cancelled = target as AtomicBoolean
                val completer = first as ResultCompleter
                val task = second as () -> Any?
                if (!cancelled.get()) {
                    try {
                        completer.set(task.invoke())
                    } catch (ex: Throwable) {
                        // Any Throwable from the task, Errors included, is routed to the completer
                        // instead of escaping to the executor thread.
                        completer.setException(ex)
                    }
                }
            }
            // Behaves like kind 12; only the stored type of the task differs, as set by the
            // secondary constructor.
            13 -> {
                val cancelled = target as AtomicBoolean
                val completer = first as ResultCompleter
                val task = second as kotlin.jvm.internal.Lambda<*>
                if (!cancelled.get()) {
                    try {
                        completer.set((task as () -> Any?).invoke())
                    } catch (ex: Throwable) {
                        completer.setException(ex)
                    }
                }
            }
            // first holds the wrapper and second the future here, as set by the kind 14
            // constructor.
            14 -> finishJob()
            // Starts work on the referenced processor with the token and runtime extras exactly as
            // they were stored.
            15 -> (target as ProcessorRef).processor.startWork(first as StartStopToken, second as RuntimeExtras)
            16 -> {
                val intent = first as Intent
                val completion = second as TaskCompletion
                val handler = target as IntentHandler
                // The finally block resolves the completion with null whether handle returns or
                // throws. An exception from handle still propagates out of run after that, so
                // anyone waiting on the completion sees success in both cases.
                try {
                    handler.handle(intent)
                } finally {
                    completion.setResult(null)
                }
            }
            // Collects the app's name, converted options, data collection flag and plugin
            // constants into an initialise response for the completion.
            17 -> {
                val app = first as AppInstance
                val completion = second as TaskCompletion
                // Touches the plugin's static state so the class is initialised first.
                CorePlugin.registry
                // The result of this cast is unused; it only throws if target is not a CorePlugin.
                // Because it sits outside the try, that exception leaves run instead of failing
                // the completion.
                target as CorePlugin
                try {
                    // checkNotDeleted is called before the name is read and again before the
                    // options are read; an exception from either call goes to setException.
                    app.checkNotDeleted()
                    val name = app.name
                    app.checkNotDeleted()
                    val options = CorePlugin.toPigeonOptions(app.options)
                    val dataCollectionEnabled = app.isDataCollectionEnabled()
                    val constants = TaskAwaiter.await(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app)) as Map<*, *>?
                    val response = PigeonInitializeResponse()
                    // The required fields are checked only after all values are gathered, so a
                    // null name still lets the constants lookup run first. Either null ends in an
                    // IllegalStateException passed to the completion.
                    if (name == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    response.name = name
                    response.options = options
                    response.isAutomaticDataCollectionEnabled = dataCollectionEnabled
                    if (constants == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    response.pluginConstants = constants
                    completion.setResult(response)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            // Sets messaging auto-init from args["enabled"] and answers with a one-entry map
            // holding the state read back from the messaging instance, rather than the argument
            // echoed back.
            18 -> {
                val args = first as Map<String, Any?>
                val completion = second as TaskCompletion
                target as MessagingPlugin
                try {
                    val messaging = FirebaseMessaging.getInstance()
                    val enabled = args["enabled"]
                    // A missing or null "enabled" throws NullPointerException here, and a
                    // non-Boolean value throws ClassCastException on the next line; both reach
                    // setException.
                    Objects.requireNonNull(enabled)
                    messaging.setAutoInitEnabled(enabled as Boolean)
                    val entry: AbstractMap<String, Any?> = CompactMap(0)
                    entry.put("isAutoInitEnabled", messaging.autoInit.isEnabled())
                    completion.setResult(entry)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            19 -> {
                val focusControl = target as FocusMeteringControl
                val completer = first as ResultCompleter
                val action = second as MeteringAction
                // An inactive control fails only the new request, with OperationCanceledException,
                // and leaves any earlier completer, listener and timers as they were.
                if (!focusControl.active) {
                    completer.setException(OperationCanceledException("Camera is not active."))
                } else {
                    val cropRegion = focusControl.cameraControl.cropControl.provider.getCropRegion()
                    // Without a preview aspect ratio, the ratio comes from a second read of the
                    // crop region. For example, a 4000 by 3000 region gives Rational(4000, 3000),
                    // equal to 4/3.
                    val aspectRatio: Rational = focusControl.previewAspectRatio ?: run {
                        val region = focusControl.cameraControl.cropControl.provider.getCropRegion()
                        Rational(region.width(), region.height())
                    }
                    val afPoints = action.afPoints
                    // Each max-regions characteristic may be absent; a null is passed on as a
                    // limit of 0 for that group of points.
                    val maxAf = focusControl.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) as Int?
                    val afRects = focusControl.getMeteringRectangles(afPoints, maxAf ?: 0, aspectRatio, cropRegion, 1)
                    val aePoints = action.aePoints
                    val maxAe = focusControl.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) as Int?
                    val aeRects = focusControl.getMeteringRectangles(aePoints, maxAe ?: 0, aspectRatio, cropRegion, 2)
                    val awbPoints = action.awbPoints
                    val maxAwb = focusControl.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) as Int?
                    val awbRects = focusControl.getMeteringRectangles(awbPoints, maxAwb ?: 0, aspectRatio, cropRegion, 4)
                    // The request fails only when all three lists are empty. AF points that yield
                    // no rectangles still proceed if the AE or AWB points produced any.
                    if (afRects.isEmpty() && aeRects.isEmpty() && awbRects.isEmpty()) {
                        completer.setException(IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."))
                    } else {
                        // Before the new request is installed, the old result listener is
                        // unregistered and any waiting completer is failed, so at most one caller
                        // waits on focus at a time.
                        val previousListener = focusControl.resultListener
                        (focusControl.cameraControl.resultCallbacks.listeners as HashSet<Any?>).remove(previousListener)
                        val pendingCompleter = focusControl.completer
                        if (pendingCompleter != null) {
                            pendingCompleter.setException(OperationCanceledException("Cancelled by another startFocusAndMetering()"))
                            focusControl.completer = null
                        }
                        (focusControl.cameraControl.resultCallbacks.listeners as HashSet<Any?>).remove(null)
                        val pendingAutoCancel = focusControl.autoCancelHandle
                        if (pendingAutoCancel != null) {
                            pendingAutoCancel.cancel(true)
                            focusControl.autoCancelHandle = null
                        }
                        // Storing the new completer here is what lets the next call fail it
                        // through the branch above.
                        focusControl.completer = completer
                        val empty = FocusMeteringControl.EMPTY_RECTANGLES
                        // toArray with the shared empty array returns that same array only when
                        // the list is empty; a non-empty list gets a new array of its own size.
                        val afArray = (afRects as java.util.Collection<*>).toArray(empty)
                        val aeArray = (aeRects as java.util.Collection<*>).toArray(empty)
                        val awbArray = (awbRects as java.util.Collection<*>).toArray(empty)
                        // The current listener, the auto-cancel handle and the 5 second timeout
                        // handle left by an earlier request are cleared before the new rectangles
                        // are written.
                        val currentListener = focusControl.resultListener
                        val cameraControl = focusControl.cameraControl
                        (cameraControl.resultCallbacks.listeners as HashSet<Any?>).remove(currentListener)
                        val autoCancel = focusControl.autoCancelHandle
                        if (autoCancel != null) {
                            autoCancel.cancel(true)
                            focusControl.autoCancelHandle = null
                        }
                        val timeout = focusControl.timeoutHandle
                        if (timeout != null) {
                            timeout.cancel(true)
                            focusControl.timeoutHandle = null
                        }
                        focusControl.afRects = afArray
                        focusControl.aeRects = aeArray
                        focusControl.awbRects = awbArray
                        val sessionUpdateId: Long
                        // With AF rectangles, focus starts as not completed and, while the control
                        // is still active, one capture is sent on the repeating surface with
                        // CONTROL_AF_TRIGGER_START. AE mode is set in the same capture at required
                        // priority. Without AF rectangles, focus is marked complete at once and no
                        // trigger is sent.
                        if (afArray.size > 0) {
                            focusControl.afAutoModeActive = true
                            focusControl.focusCompleted = false
                            // The id returned by this session update is passed to the
                            // FocusResultListener created below.
                            sessionUpdateId = cameraControl.updateSessionConfig()
                            if (focusControl.active) {
                                val builder = CaptureConfigBuilder()
                                builder.template = focusControl.template
                                builder.useRepeatingSurface = true
                                val options = MutableOptions.create()
                                options.insertOption(Camera2Config.createCaptureRequestOption(CaptureRequest.CONTROL_AF_TRIGGER), CaptureRequest.CONTROL_AF_TRIGGER_START)
                                // Uses whatever getSupportedAeMode returns for CONTROL_AE_MODE_ON
                                // on this camera, not the constant itself.
                                val aeMode = CameraControlImpl.getSupportedAeMode(focusControl.cameraControl.characteristics, CaptureRequest.CONTROL_AE_MODE_ON)
                                options.insertOptionWithPriority(
                                    Camera2Config.createCaptureRequestOption(CaptureRequest.CONTROL_AE_MODE),
                                    OptionPriority.HIGH_PRIORITY_REQUIRED,
                                    aeMode,
                                )
                                builder.addOptions(Camera2Config(6, Options.from(options)))
                                builder.addCallback(FocusCaptureCallback())
                                focusControl.cameraControl.submitCaptureRequests(Collections.singletonList(builder.build()))
                            }
                        } else {
                            focusControl.afAutoModeActive = false
                            focusControl.focusCompleted = true
                            sessionUpdateId = cameraControl.updateSessionConfig()
                        }
                        // The AF state is reset to INACTIVE before the new listener is registered,
                        // so it does not carry over from a previous request.
                        focusControl.afState = CaptureResult.CONTROL_AF_STATE_INACTIVE
                        // afModeAuto is true only when getSupportedAfMode returns AF_MODE_AUTO
                        // unchanged, meaning the camera supports that mode itself.
                        val afModeAuto = cameraControl.getSupportedAfMode(CaptureRequest.CONTROL_AF_MODE_AUTO) == CaptureRequest.CONTROL_AF_MODE_AUTO
                        val resultListener = FocusResultListener(focusControl, afModeAuto, sessionUpdateId)
                        focusControl.resultListener = resultListener
                        cameraControl.addCaptureResultListener(resultListener)
                        // Each accepted request gets the next focusId, and both timeout tasks
                        // created for it carry that id. If the id was 2, both tasks get 3.
                        val focusId = focusControl.focusId + 1L
                        focusControl.focusId = focusId
                        val timeoutTask = FocusTimeoutTask(focusControl, focusId, 0)
                        val unit = TimeUnit.MILLISECONDS
                        val scheduler = focusControl.scheduler
                        // The 5000 ms timeout is scheduled for every accepted request. The
                        // auto-cancel task is added only for a positive duration, so 0 or a
                        // negative value disables it.
                        focusControl.timeoutHandle = scheduler.schedule(timeoutTask, 5000L, unit)
                        val autoCancelDuration = action.autoCancelDurationMillis
                        if (autoCancelDuration > 0L) {
                            focusControl.autoCancelHandle = scheduler.schedule(FocusTimeoutTask(focusControl, focusId, 1), autoCancelDuration, unit)
                        }
                    }
                }
            }
            // Passes the session and surface unchanged to the wrapped state callback.
            20 -> (target as SessionStateCallbackWrapper).callback.onSurfacePrepared(first as CameraCaptureSession, second as Surface)
            21 -> {
                // Each web view branch creates a fresh reply object per call that this task does
                // not keep. Kinds 21 and 22 serve the plain client and kinds 23 and 24 the compat
                // client.
                val reply = IgnoredReply(4)
                val client = target as WebViewClientImpl
                client.api.receivedClientCertRequest(client, first as WebView, second as ClientCertRequest, reply)
            }
            22 -> {
                val reply = IgnoredReply(4)
                val client = target as WebViewClientImpl
                client.api.requestLoading(client, first as WebView, second as WebResourceRequest, reply)
            }
            23 -> {
                val reply = IgnoredReply(5)
                val client = target as WebViewClientCompatImpl
                client.api.receivedClientCertRequest(client, first as WebView, second as ClientCertRequest, reply)
            }
            24 -> {
                val reply = IgnoredReply(5)
                val client = target as WebViewClientCompatImpl
                client.api.requestLoading(client, first as WebView, second as WebResourceRequest, reply)
            }
            else -> {
                // Creates the default emoji config and starts its metadata load on the given
                // executor. A missing font provider is turned into a RuntimeException so that it
                // follows the same failure path as any other Throwable: onFailed is called and the
                // executor passed in is shut down.
                val fontLoader = target as EmojiFontLoader
                val initCallback = first as InitCallback
                val threadPoolExecutor = second as ThreadPoolExecutor
                try {
                    val config = DefaultEmojiConfig.create(fontLoader.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = config.loader
                    // The executor is assigned under the loader's lock, so the write does not
                    // interleave with other code synchronising on that lock.
                    synchronized(metadataLoader.lock) {
                        metadataLoader.executor = threadPoolExecutor
                    }
                    // On success the executor is left running and is handed, with the init
                    // callback, to the LoaderCallback.
                    config.loader.load(LoaderCallback(initCallback, threadPoolExecutor))
                } catch (e: Throwable) {
                    initCallback.onFailed(e)
                    threadPoolExecutor.shutdown()
                }
            }
        }
    }

    /**
     * Finishes one work run. It reads the Boolean result from the wrapper's future, then, under
     * the processor lock, removes the wrapper only if it is still the one registered for its id,
     * and reports the outcome to every execution listener.
     */
    private fun finishJob() {
        val processor = target as WorkProcessor
        val future = second as CompleterFuture
        val wrapper = first as WorkerWrapper
        // get waits for the future. An interrupted wait or a run that ended in an
        // ExecutionException is reported with reschedule = true.
        val reschedule: Boolean = try {
            future.delegate.get() as Boolean
        } catch (e: InterruptedException) {
            true
        } catch (e: ExecutionException) {
            true
        }
        synchronized(processor.lock) {
            val generationalId = WorkSpecs.generationalId(wrapper.workSpec)
            val workSpecId = generationalId.workSpecId
            // The identity check leaves a different wrapper registered under the same id in place,
            // so only this run's own entry is removed.
            if (processor.getWorkerWrapper(workSpecId) === wrapper) {
                processor.removeWorker(workSpecId)
            }
            WorkLogger.get().debug(
                WorkProcessor.TAG,
                WorkProcessor::class.java.simpleName + " " + workSpecId + " executed; reschedule = " + reschedule,
            )
            // Listeners are called while processor.lock is still held, in the iteration order of
            // executionListeners, each with the same id and reschedule flag.
            for (listener in processor.executionListeners) {
                listener.onExecuted(generationalId, reschedule)
            }
        }
    }
}
