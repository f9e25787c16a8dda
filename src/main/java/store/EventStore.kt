/*
 * Queues events per context in one map; persist and runCriticalSection both lock that map, so a
 * section that also calls persist reenters the same lock.
 */
package store

import transport.TransportContext
import transport.TransportEvent

/** Events waiting for upload, by context. */
class EventStore {
    @JvmField
    val events = HashMap<TransportContext, MutableList<TransportEvent>>()

    fun <T> runCriticalSection(section: () -> T): T = synchronized(events) { section() }

    fun persist(context: TransportContext, event: TransportEvent) {
        synchronized(events) { events.getOrPut(context) { ArrayList() }.add(event) }
    }
}
