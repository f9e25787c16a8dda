/*
 * Exercises camera dispatch kinds: capture callbacks, session state, request monitoring, capture
 * tasks, camera-state observers and focus-and-metering. Framework objects that cannot be built
 * normally are allocated through Unsafe without running their constructors. This works because the
 * callbacks here only receive those objects and never use them. The focus test drives a
 * CameraControlImpl through five cases: inactive, an invalid point, cancellation by a newer
 * request, a timeout and a locked-focus result.
 */
package camera

import android.graphics.Rect
import android.hardware.camera2.*
import android.hardware.camera2.CameraCaptureSession as Session
import android.view.Surface
import androidx.lifecycle.*
import app.bridge.tasks.BridgeTask
import app.dispatch.*
import control.*
import core.*
import futures.*
import java.util.concurrent.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import session.SessionStateCallbackWrapper
import sun.misc.Unsafe

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val seen = ArrayList<Any?>()

    @Test
    fun sessionCallbacksGetResults() {
        // Reads the JVM's Unsafe singleton through reflection, so that objects can be created
        // without calling their constructors.
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        val session = unsafe.allocateInstance(Class.forName("android.hardware.camera2.impl.CameraCaptureSessionImpl")) as Session
        val request = unsafe.allocateInstance(CaptureRequest::class.java) as CaptureRequest
        val callback = object : Session.CaptureCallback() {
            override fun onCaptureCompleted(session: Session, request: CaptureRequest, result: TotalCaptureResult) { seen.add("completed") }
            override fun onCaptureProgressed(session: Session, request: CaptureRequest, result: CaptureResult) { seen.add("progressed") }
            override fun onCaptureFailed(session: Session, request: CaptureRequest, failure: android.hardware.camera2.CaptureFailure) { seen.add("failed") }
        }
        val results = listOf(ShadowTotalCaptureResult.newTotalCaptureResult(), ShadowCaptureResult.newCaptureResult(), android.hardware.camera2.CaptureFailure(request, 0, false, 0, 0, null))
        // Kinds 12, 13 and 14 route a total result, a partial result and a failure to the matching
        // CaptureCallback methods, in that order.
        results.forEachIndexed { index, result -> BridgeTask(CallbackHolder(callback), session, request, result, 12 + index).run() }
        // Kind 20 forwards onSurfacePrepared through the wrapper.
        TaskRunnable(SessionStateCallbackWrapper(object : Session.StateCallback() {
            override fun onConfigured(session: Session) {}
            override fun onConfigureFailed(session: Session) {}
            override fun onSurfacePrepared(session: Session, surface: Surface) { seen.add("prepared") }
        }), session, Surface(), 20).run()
        assertEquals(listOf("completed", "progressed", "failed", "prepared"), seen)
    }

    @Test
    fun finishedSubscriberLeavesMonitor() {
        val (finished, waiting) = List(2) { CompleterFuture() }
        val monitor = RequestMonitor().apply { pending.addAll(listOf(finished, waiting)) }
        // Kind 0 removes the finished future from pending, leaves the other one in place, and logs
        // one line under RequestMonitor.
        TaskRunnable(monitor, null, finished, 0).run()
        assertEquals(listOf(waiting), monitor.pending)
        assertEquals("RequestListener null done $monitor", ShadowLog.getLogsForTag("RequestMonitor").single().msg)
    }

    @Test
    fun captureTaskGetsFailureOrResults() {
        val task = CaptureTask(object : CaptureTask.Callback {
            override fun onSuccess(results: List<*>?) { seen.add(results) }
            override fun onFailure(failure: CaptureFailure) { seen.add(failure) }
        })
        val failure = CaptureFailure()
        // Kind 2 calls onFailure when a failure is given, and onSuccess with the results when the
        // failure is null.
        TaskRunnable(failure, task, null, 2).run()
        TaskRunnable(null, task, listOf("image"), 2).run()
        assertEquals(listOf(failure, listOf("image")), seen)
    }

    @Test
    fun observerWatchesFirstMatchingCamera() {
        fun camera(id: String, state: String) = object : CameraInfoInternal {
            override fun getCameraId() = id
            override fun getCameraState() = LiveData(state)
        }
        val cameras = arrayListOf(camera("1", "back"), camera("0", "front"), camera("0", "other"))
        // Kind 3 observes only the first camera whose id is "0", so "other" is never seen.
        TaskRunnable(cameras, Observer { seen.add(it) }, "0", 3).run()
        assertEquals(listOf("front"), seen)
    }

    @Test
    fun focusAndMeteringEndsOrFails() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Sets up one AF region, AF mode 1 as available, and a 4000 by 3000 active array.
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1)
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, intArrayOf(1))
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 3000))
        val camera = CameraControlImpl(characteristics, object : CameraSession {
            override fun updateSession(sessionUpdateId: Long, options: Options) {}
            override fun submitCaptureRequests(requests: List<CaptureConfig>) {}
        }, ScheduledThreadPoolExecutor(1))
        val control = camera.focusControl
        val center = MeteringPoint(0.5f, 0.5f)
        fun start(vararg points: MeteringPoint) = ResultCompleter().also { TaskRunnable(control, it, MeteringAction(points.toList()), 19).run() }.future.delegate
        // An inactive control fails the request at once.
        assertTrue(start(center).isCompletedExceptionally)
        control.active = true
        // A point outside the 0 to 1 range fails even on an active control.
        assertTrue(start(MeteringPoint(1.5f, 0.5f)).isCompletedExceptionally)
        val cancelled = start(center, MeteringPoint(0.1f, 0.1f))
        // Only the first point gets a rectangle, which matches the one-region limit. The rectangle
        // is 600 by 450 pixels centred on (2000, 1500), that is 15% of each sensor side around the
        // centre point.
        assertEquals(Rect(1700, 1275, 2300, 1725), control.afRects.single().rect)
        val timedOut = start(center)
        // Starting a new action fails the earlier one that was still pending.
        assertTrue(cancelled.isCompletedExceptionally)
        (control.timeoutHandle as Runnable).run()
        // Running the pending timeout completes the current action with false.
        assertEquals(false, timedOut.getNow(null))
        val focused = start(center)
        val result = ShadowCaptureResult.newCaptureResult()
        shadowOf(result).set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
        // A result whose AF state is FOCUSED_LOCKED completes the action with true.
        camera.resultCallbacks.onCaptureResult(result, 3)
        assertEquals(true, focused.getNow(null))
    }
}
