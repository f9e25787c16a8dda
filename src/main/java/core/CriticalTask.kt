package core

import scheduler.DefaultScheduler
import transport.TransportContext
import transport.TransportEvent

/** Kind 1: persists [event] for [context] in the scheduler's store. */
class CriticalTask(
    private val scheduler: DefaultScheduler,
    private val context: TransportContext,
    private val event: TransportEvent,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        scheduler.guard.persist(context, event)
        return null
    }
}
