package camera

import android.hardware.camera2.CameraCaptureSession
import camera2.Camera2Config
import core.MutableOptions
import core.Options

class CaptureFailure

class OperationCanceledException(message: String) : Exception(message)

/** A point on the preview, in 0..1 of its width and height; [size] is the region's share of the crop region. */
class MeteringPoint(val x: Float, val y: Float, val size: Float = 0.15f)

class MeteringAction(
    val afPoints: List<MeteringPoint> = emptyList(),
    val aePoints: List<MeteringPoint> = emptyList(),
    val awbPoints: List<MeteringPoint> = emptyList(),
    val autoCancelDurationMillis: Long = 0L,
)

/** A capture request for the camera device. */
class CaptureConfig(
    val template: Int,
    val useRepeatingSurface: Boolean,
    val options: Options,
    val callbacks: List<CameraCaptureSession.CaptureCallback>,
)

class CaptureConfigBuilder {
    var template = 1
    var useRepeatingSurface = false
    private val options = MutableOptions.create()
    private val callbacks = ArrayList<CameraCaptureSession.CaptureCallback>()

    fun addOptions(config: Camera2Config) {
        for ((option, entry) in config.options.values) options.insertOptionWithPriority(option, entry.first, entry.second)
    }

    fun addCallback(callback: CameraCaptureSession.CaptureCallback) {
        callbacks.add(callback)
    }

    fun build() = CaptureConfig(template, useRepeatingSurface, Options.from(options), callbacks.toList())
}
