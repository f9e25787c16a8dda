package backends

/** A backend that sends events. */
interface TransportBackend
