package session

import android.hardware.camera2.CameraCaptureSession

/** Forwards session state to the wrapped callback. */
class SessionStateCallbackWrapper(@JvmField val callback: CameraCaptureSession.StateCallback)
