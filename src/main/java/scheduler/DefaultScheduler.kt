package scheduler

import backends.TransportBackend
import java.util.logging.Logger
import store.EventStore

/** Stores events for upload through the backend that their context names. */
class DefaultScheduler(@JvmField val backendRegistry: Map<String, TransportBackend>, @JvmField val guard: EventStore) {
    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger(DefaultScheduler::class.java.name)
    }
}
