package control

import android.graphics.PointF
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.util.Rational
import camera.MeteringPoint
import camera.OperationCanceledException
import camera2.Camera2Config
import core.MutableOptions
import core.Options
import futures.ResultCompleter
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

/** Focus and metering regions of one camera; TaskRunnable kind 19 starts a request, whose completer gets whether focus succeeded. */
class FocusMeteringControl(@JvmField val cameraControl: CameraControlImpl, @JvmField val scheduler: ScheduledExecutorService) {
    @Volatile
    @JvmField
    var active = false

    @JvmField
    var previewAspectRatio: Rational? = null

    @JvmField
    var template = 1

    @JvmField
    var resultListener: FocusResultListener? = null

    @JvmField
    var completer: ResultCompleter? = null

    @JvmField
    var autoCancelHandle: ScheduledFuture<*>? = null

    @JvmField
    var timeoutHandle: ScheduledFuture<*>? = null

    @JvmField
    var afRects = EMPTY_RECTANGLES

    @JvmField
    var aeRects = EMPTY_RECTANGLES

    @JvmField
    var awbRects = EMPTY_RECTANGLES

    @JvmField
    var afAutoModeActive = false

    @JvmField
    var focusCompleted = false

    @JvmField
    var afState = 0

    @JvmField
    var focusId = 0L

    /**
     * Up to [maxRegions] rectangles, one for each valid point: the point is moved into the crop
     * region's field of view when [aspectRatio] differs from the crop region's,
     * and its region is clipped to the crop region.
     */
    fun getMeteringRectangles(points: List<*>?, maxRegions: Int, aspectRatio: Rational, cropRegion: Rect, kind: Int): List<MeteringRectangle> {
        val rects = ArrayList<MeteringRectangle>()
        if (points == null || maxRegions == 0) return rects
        val cropRatio = Rational(cropRegion.width(), cropRegion.height())
        for (point in points) {
            if (rects.size == maxRegions) break
            point as MeteringPoint
            if (point.x !in 0f..1f || point.y !in 0f..1f) continue
            val adjusted = fovAdjusted(point, aspectRatio, cropRatio)
            val centerX = (cropRegion.left + adjusted.x * cropRegion.width()).toInt()
            val centerY = (cropRegion.top + adjusted.y * cropRegion.height()).toInt()
            val halfWidth = (point.size * cropRegion.width()).toInt() / 2
            val halfHeight = (point.size * cropRegion.height()).toInt() / 2
            val rect = Rect(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight)
            if (rect.width() == 0 || rect.height() == 0 || !rect.intersect(cropRegion)) continue
            rects.add(MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_MAX))
        }
        return rects
    }

    private fun fovAdjusted(point: MeteringPoint, fovRatio: Rational, cropRatio: Rational): PointF {
        val adjusted = PointF(point.x, point.y)
        if (fovRatio > cropRatio) {
            val shown = cropRatio.toFloat() / fovRatio.toFloat()
            adjusted.y = (1 - shown) / 2 + shown * point.y
        } else if (fovRatio < cropRatio) {
            val shown = fovRatio.toFloat() / cropRatio.toFloat()
            adjusted.x = (1 - shown) / 2 + shown * point.x
        }
        return adjusted
    }

    /** The focus and metering part of the session's options. */
    fun sessionOptions(): Options {
        val options = MutableOptions.create()
        val afMode = if (afAutoModeActive) CaptureRequest.CONTROL_AF_MODE_AUTO else cameraControl.getSupportedAfMode(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
        options.insertOption(Camera2Config.createCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE), afMode)
        val regions = mapOf(CaptureRequest.CONTROL_AF_REGIONS to afRects, CaptureRequest.CONTROL_AE_REGIONS to aeRects, CaptureRequest.CONTROL_AWB_REGIONS to awbRects)
        for ((key, rects) in regions) {
            if (rects.isNotEmpty()) options.insertOption(Camera2Config.createCaptureRequestOption(key), rects)
        }
        return Options.from(options)
    }

    /** Completes the running request with whether focus succeeded. */
    fun completeFocus(successful: Boolean) {
        timeoutHandle?.cancel(true)
        timeoutHandle = null
        completer?.set(successful)
        completer = null
    }

    /** Drops the regions and fails a request still running. */
    fun cancelFocusAndMetering() {
        synchronized(cameraControl.resultCallbacks.listeners) { cameraControl.resultCallbacks.listeners.remove(resultListener) }
        resultListener = null
        timeoutHandle?.cancel(true)
        timeoutHandle = null
        autoCancelHandle = null
        completer?.setException(OperationCanceledException("Cancelled by cancelFocusAndMetering()"))
        completer = null
        afRects = EMPTY_RECTANGLES
        aeRects = EMPTY_RECTANGLES
        awbRects = EMPTY_RECTANGLES
        afAutoModeActive = false
        cameraControl.updateSessionConfig()
    }

    companion object {
        @JvmField
        val EMPTY_RECTANGLES = arrayOf<MeteringRectangle>()
    }
}

/** The callback of the AF-trigger request; its results go through the session's result listeners. */
class FocusCaptureCallback : CameraCaptureSession.CaptureCallback()

/**
 * Completes a focus request once a result of session update [sessionUpdateId] or later comes with
 * focus done: locked (successful or not) in AF auto mode, at once otherwise.
 */
class FocusResultListener(private val control: FocusMeteringControl, private val afModeAuto: Boolean, private val sessionUpdateId: Long) {
    private var successful = false

    fun onCaptureResult(result: CaptureResult, resultSessionUpdateId: Long): Boolean {
        val afState = result.get(CaptureResult.CONTROL_AF_STATE)
        if (control.afAutoModeActive) {
            if (!afModeAuto) {
                control.focusCompleted = true
            } else if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                control.focusCompleted = true
                successful = afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
            }
        }
        if (control.focusCompleted && resultSessionUpdateId >= sessionUpdateId) {
            control.completeFocus(successful)
            return true
        }
        if (afState != null) control.afState = afState
        return false
    }
}

/** Kind 0, the timeout: the request ends unsuccessful. Kind 1, the auto-cancel: the regions are dropped. Both only for their own [focusId]. */
class FocusTimeoutTask(private val control: FocusMeteringControl, private val focusId: Long, private val kind: Int) : Runnable {
    override fun run() {
        if (focusId != control.focusId) return
        if (kind == 0) control.completeFocus(false) else control.cancelFocusAndMetering()
    }
}
