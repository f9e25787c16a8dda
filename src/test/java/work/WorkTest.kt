/*
 * Exercises two paths of the work code against an in-memory WorkDatabase. In the first test a
 * state change passes through two listeners. Each listener sees the state before any scheduling
 * and is then given only eligible work, up to the configured limit. The other two tests start work
 * on a WorkProcessor whose executor either runs each runnable at once or holds it. They then check
 * what the execution listeners see, what the processor logs and which worker wrapper stays
 * registered for an id.
 */
package work

import androidx.work.impl.WorkDatabase
import app.bridge.tasks.BridgeTask
import app.dispatch.TaskRunnable
import common.WorkGenerationalId
import config.SchedulerConfig
import model.ProcessorRef
import model.StateChange
import model.WorkSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import processing.StartStopToken
import processing.WorkProcessor
import scheduling.StateListener
import workers.RuntimeExtras

@RunWith(RobolectricTestRunner::class)
class WorkTest {
    /**
     * Both listeners share one list, so seen records the order of calls across the two of them.
     */
    private class Listener(val seen: MutableList<Any>) : StateListener {
        override fun onStateChanged(state: Int) { seen.add(state) }
        override fun schedule(specs: List<WorkSpec>) { seen.add(specs.map { it.id }) }
    }

    @Test
    fun listenersSeeStateThenGetLimitedUnscheduledWork() {
        val seen = ArrayList<Any>()
        val database = WorkDatabase()
        val specs = listOf("a", "b", "c", "d").map { WorkSpec(it) { false } }
        database.workSpecs.addAll(specs)
        specs[0].scheduled = true
        // Spec a is already scheduled and b is running, so neither is eligible; with a limit of 1,
        // only c is handed out from the remaining c and d.
        specs[1].state = WorkSpec.State.RUNNING
        BridgeTask(MutableList<StateListener>(2) { Listener(seen) }, StateChange(3), SchedulerConfig(1), database, 10).run()
        // Both listeners get state 3 before either gets any work, and then both get the same list
        // [c].
        assertEquals(listOf(3, 3, listOf("c"), listOf("c")), seen)
        // Only c changes: handing it out marks it scheduled, while d, left over by the limit,
        // stays unscheduled.
        assertEquals(listOf(true, false, true, false), specs.map { it.scheduled })
    }

    @Test
    fun startedWorkerReportsResultUnderLock() {
        // The executor runs each runnable at once on the calling thread, so run finishes the work
        // before it returns.
        val processor = WorkProcessor { it.run() }
        val seen = ArrayList<Any?>()
        processor.executionListeners.add { id, reschedule ->
            seen.addAll(listOf(id, reschedule, Thread.holdsLock(processor.lock), processor.getWorkerWrapper("a")))
        }
        val extras = RuntimeExtras()
        // Generation 2 shows in the reported id; the body records the RuntimeExtras it receives
        // and returns false, and the listener then sees reschedule false.
        val spec = WorkSpec("a", 2) { seen.add(it); false }
        TaskRunnable(ProcessorRef(processor), StartStopToken(spec), extras, 15).run()
        // The listener ran while holding the lock, after the wrapper for a had been removed.
        assertEquals(listOf(extras, WorkGenerationalId("a", 2), false, true, null), seen)
        assertEquals("WorkProcessor a executed; reschedule = false", ShadowLog.getLogsForTag("Processor").single().msg)
    }

    @Test
    fun failedWorkerReschedulesAndNewerWrapperStays() {
        val held = ArrayList<Runnable>()
        // Runnables are held rather than run, so both starts register before either one finishes.
        val processor = WorkProcessor { held.add(it) }
        val results = ArrayList<Boolean>()
        processor.executionListeners.add { _, reschedule -> results.add(reschedule) }
        val spec = WorkSpec("a") { throw RuntimeException() }
        repeat(2) { TaskRunnable(ProcessorRef(processor), StartStopToken(spec), RuntimeExtras(), 15).run() }
        // The second start's wrapper has replaced the first one's.
        val newer = processor.getWorkerWrapper("a")
        held[0].run()
        // The older run finishing must not remove the newer wrapper.
        assertSame(newer, processor.getWorkerWrapper("a"))
        held[1].run()
        // Only the run that owns the registered wrapper removes it.
        assertSame(null, processor.getWorkerWrapper("a"))
        // A throwing body reports reschedule true for both runs.
        assertEquals(listOf(true, true), results)
    }
}
