package model

import processing.WorkProcessor
import workers.RuntimeExtras

/**
 * A unit of work. [worker] is the app's worker code: it returns whether the work needs to run
 * again; a throw counts as failure.
 */
class WorkSpec(val id: String, val generation: Int = 0, val worker: (RuntimeExtras?) -> Boolean) {
    @Volatile
    var state = State.ENQUEUED

    @Volatile
    var scheduled = false

    enum class State { ENQUEUED, RUNNING }
}

class StateChange(@JvmField val state: Int)

class ProcessorRef(@JvmField val processor: WorkProcessor)
