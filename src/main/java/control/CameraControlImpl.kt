package control

import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import camera.CaptureConfig
import core.Options
import java.util.concurrent.ScheduledExecutorService

/** Gives the sensor region that the current zoom crops to. */
fun interface CropRegionProvider {
    fun getCropRegion(): Rect
}

/** The camera device side: where session updates and capture requests go; handed in by the caller. */
interface CameraSession {
    fun updateSession(sessionUpdateId: Long, options: Options)

    fun submitCaptureRequests(requests: List<CaptureConfig>)
}

/** Controls one camera: its session's options, capture requests and capture results. */
class CameraControlImpl(
    @JvmField val characteristics: CameraCharacteristics,
    private val session: CameraSession,
    scheduler: ScheduledExecutorService,
) {
    class CropControl(@JvmField val provider: CropRegionProvider)

    /** Where the camera device reports capture results: each listener is kept until it returns true. */
    class ResultCallbacks {
        @JvmField
        val listeners = HashSet<FocusResultListener>()

        fun onCaptureResult(result: CaptureResult, sessionUpdateId: Long) {
            val done = synchronized(listeners) { listeners.toList() }.filter { it.onCaptureResult(result, sessionUpdateId) }
            synchronized(listeners) { listeners.removeAll(done.toSet()) }
        }
    }

    /** Crops to the sensor's whole active array. */
    @JvmField
    val cropControl = CropControl { characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)!! }

    @JvmField
    val resultCallbacks = ResultCallbacks()

    @JvmField
    val focusControl = FocusMeteringControl(this, scheduler)

    private var sessionUpdateId = 0L

    /** Sends the session's options to the device; results of that session carry the returned id. */
    fun updateSessionConfig(): Long {
        val id = synchronized(this) { ++sessionUpdateId }
        session.updateSession(id, focusControl.sessionOptions())
        return id
    }

    fun submitCaptureRequests(requests: List<CaptureConfig>) = session.submitCaptureRequests(requests)

    fun addCaptureResultListener(listener: FocusResultListener) {
        synchronized(resultCallbacks.listeners) { resultCallbacks.listeners.add(listener) }
    }

    /** [preferred] if the camera has it, else continuous-picture, else auto, else off. */
    fun getSupportedAfMode(preferred: Int) =
        supportedMode(characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES), preferred, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, CaptureRequest.CONTROL_AF_MODE_AUTO)

    companion object {
        /** [preferred] if the camera has it, else on, else off. */
        @JvmStatic
        fun getSupportedAeMode(characteristics: CameraCharacteristics, preferred: Int) =
            supportedMode(characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES), preferred, CaptureRequest.CONTROL_AE_MODE_ON)

        private fun supportedMode(modes: IntArray?, preferred: Int, vararg fallbacks: Int): Int =
            if (modes == null) 0 else (intArrayOf(preferred) + fallbacks).firstOrNull { it in modes } ?: 0
    }
}
