/*
 * Runs two events through TaskRunnable against a DefaultScheduler that knows only the "cct"
 * backend. It checks three outputs: the callback's errors, the contents of the EventStore and the
 * warnings published on DefaultScheduler.LOGGER. The event for the registered backend is stored
 * with metadata added. The event for the unknown backend is not stored, fails the callback and
 * logs one warning with the same text.
 */
package transport

import android.os.Build
import app.dispatch.ScheduleCallback
import app.dispatch.TaskRunnable
import backendimpl.DecoratingBackend
import java.util.logging.Handler
import java.util.logging.LogRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scheduler.DefaultScheduler
import store.EventStore

@RunWith(RobolectricTestRunner::class)
class TransportTest {
    @Test
    fun eventIsDecoratedAndStoredOnlyForRegisteredBackend() {
        val warnings = ArrayList<String>()
        // A java.util.logging handler that keeps each record's message, so the warnings can be
        // compared as plain strings.
        DefaultScheduler.LOGGER.addHandler(object : Handler() {
            override fun publish(record: LogRecord) { warnings.add(record.message) }
            override fun flush() {}
            override fun close() {}
        })
        val store = EventStore()
        val scheduler = DefaultScheduler(mapOf("cct" to DecoratingBackend()), store)
        val context = TransportContext("cct")
        val outcomes = ArrayList<String?>()
        val callback = object : ScheduleCallback {
            // Records null on success and the exception's message on failure, in call order.
            override fun onSchedule(error: Exception?) { outcomes.add(error?.message) }
        }
        TaskRunnable(scheduler, context, callback, TransportEvent("ping", mapOf("a" to "b"))).run()
        TaskRunnable(scheduler, TransportContext("missing"), callback, TransportEvent("lost")).run()
        assertEquals(listOf(null, "Transport backend 'missing' is not registered"), outcomes)
        // The stored event carries its own pairs plus model and sdk-version, and the expected
        // sdk-version is the string "35".
        val metadata = mapOf("a" to "b", "model" to Build.MODEL, "sdk-version" to "35")
        // Only the "cct" context has an entry, so the event for the missing backend leaves the
        // store untouched.
        assertEquals(mapOf(context to listOf(TransportEvent("ping", metadata))), store.events)
        assertEquals(listOf("Transport backend 'missing' is not registered"), warnings)
    }
}
