package app.dispatch

import futures.CompleterFuture

/** Holds the capture callback that BridgeTask tasks 12 to 14 forward to. */
class CallbackHolder(@JvmField val callback: Any?)

/** Watches a request; only named in the log line of TaskRunnable kind 0. */
interface RequestListener

/** The subscribers still waiting on a request. */
class RequestMonitor {
    @JvmField
    val pending: MutableList<CompleterFuture> = java.util.Collections.synchronizedList(ArrayList())
}
