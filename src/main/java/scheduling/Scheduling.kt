package scheduling

import androidx.work.impl.WorkDatabase
import config.SchedulerConfig
import model.WorkSpec

/** A scheduler that is told of state changes and handed eligible work; the app's code. */
interface StateListener {
    fun onStateChanged(state: Int)

    fun schedule(specs: List<WorkSpec>)
}

object WorkScheduler {
    /** Hands the enqueued, not yet scheduled work (at most the config's limit) to each listener and marks it scheduled. */
    @JvmStatic
    fun schedule(config: SchedulerConfig, database: WorkDatabase, listeners: List<StateListener>) {
        val eligible = synchronized(database) {
            database.workSpecs.filter { it.state == WorkSpec.State.ENQUEUED && !it.scheduled }
                .take(config.limit)
                .onEach { it.scheduled = true }
        }
        if (eligible.isNotEmpty()) {
            for (listener in listeners) listener.schedule(eligible)
        }
    }
}
