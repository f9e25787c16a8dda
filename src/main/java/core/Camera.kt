package core

import androidx.lifecycle.LiveData
import camera.CaptureFailure

/** A camera's details; handed in by the caller. */
interface CameraInfoInternal {
    fun getCameraId(): String

    fun getCameraState(): LiveData?
}

class CaptureTask(@JvmField val callback: Callback) {
    /** Told how the capture ended; the app's code. */
    interface Callback {
        fun onSuccess(results: List<*>?)

        fun onFailure(failure: CaptureFailure)
    }
}

enum class OptionPriority { OPTIONAL, HIGH_PRIORITY_REQUIRED }

/** Option values, each with its priority. */
open class Options internal constructor(@JvmField internal val values: LinkedHashMap<Any, Pair<OptionPriority, Any?>>) {
    companion object {
        @JvmStatic
        fun from(options: Options) = Options(LinkedHashMap(options.values))
    }
}

class MutableOptions private constructor() : Options(LinkedHashMap()) {
    fun insertOption(option: Any, value: Any?) = insertOptionWithPriority(option, OptionPriority.OPTIONAL, value)

    /** A value of lower priority than the one in place is dropped. */
    fun insertOptionWithPriority(option: Any, priority: OptionPriority, value: Any?) {
        val current = values[option]
        if (current == null || current.first <= priority) values[option] = priority to value
    }

    companion object {
        @JvmStatic
        fun create() = MutableOptions()
    }
}
