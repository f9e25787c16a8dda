/*
 * Wraps capture-request options and turns a camera2 request key into an option key for Options
 * maps.
 */
package camera2

import android.hardware.camera2.CaptureRequest
import core.Options

/** Capture-request options (kind 6). */
class Camera2Config(val kind: Int, @JvmField val options: Options) {
    /**
     * Being a data class, two options for the same key are equal, so a later insert replaces the
     * earlier value.
     */
    data class Option(val key: CaptureRequest.Key<*>)

    companion object {
        @JvmStatic
        fun createCaptureRequestOption(key: CaptureRequest.Key<*>) = Option(key)
    }
}
