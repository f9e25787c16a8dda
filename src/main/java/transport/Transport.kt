package transport

/** Where events go: the backend that sends them. */
data class TransportContext(val backendName: String)

data class TransportEvent(val payload: String, val metadata: Map<String, String> = emptyMap())
