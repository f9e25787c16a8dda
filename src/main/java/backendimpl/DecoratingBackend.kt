package backendimpl

import android.os.Build
import backends.TransportBackend
import transport.TransportEvent

/** A backend that adds the device's details to each event before it is stored. */
class DecoratingBackend : TransportBackend {
    fun decorate(event: TransportEvent) = event.copy(
        metadata = event.metadata + mapOf("model" to Build.MODEL, "sdk-version" to Build.VERSION.SDK_INT.toString()),
    )
}
