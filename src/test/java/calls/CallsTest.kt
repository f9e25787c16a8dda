/*
 * Checks that TaskRunnable and BridgeTask pick the right handler for several kinds, pass their
 * arguments through and report outcomes. Method calls report to a ResultCallback. Futures complete
 * with a value or an exception. Gates choose one of two runnables. Each test runs its task on the
 * test thread and then inspects what the handlers recorded.
 */
package calls

import android.content.Intent
import app.bridge.tasks.BridgeTask
import app.dispatch.TaskRunnable
import collections.MapHolder
import collections.RunCondition
import futures.ResultCallback
import futures.ResultCompleter
import intents.IntentHandler
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import methods.MethodChannelHandler
import model.EntryHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import relay.ChannelHandler
import request.CallDelegate
import request.CallRequest
import state.RunGate
import tasks.TaskCompletion

@RunWith(RobolectricTestRunner::class)
class CallsTest {
    /**
     * Records a success as a "success <value>" string and an error as the throwable itself, so one
     * list shows the order and kind of each outcome.
     */
    private class Callback : ResultCallback {
        val results = ArrayList<Any?>()
        override fun success(result: Any?) { results.add("success $result") }
        override fun error(error: Throwable) { results.add(error) }
    }

    private val call = CallRequest("start", null)

    @Test
    fun methodCallSucceedsOrReportsRuntimeException() {
        val callback = Callback()
        val seen = ArrayList<Any?>()
        val args = mutableMapOf<Any?, Any?>("a" to 1)
        BridgeTask(MethodChannelHandler { c, a -> seen.add(c); seen.add(a) }, call, args, callback, 4).run()
        assertEquals(listOf(call, args), seen)
        // Kind 4 reports success with a null result once the handler returns.
        assertEquals(listOf<Any?>("success null"), callback.results)

        val failure = IllegalStateException("bad")
        val failing = Callback()
        // Kind 5 hands the very exception the delegate threw to the callback's error.
        BridgeTask(ChannelHandler { _, _ -> throw failure }, call, args, failing, 5).run()
        assertEquals(listOf<Any?>(failure), failing.results)
    }

    /**
     * An Error such as StackOverflowError is not caught: it leaves run, and the finally block
     * checks that the callback heard nothing.
     */
    @Test(expected = StackOverflowError::class)
    fun otherThrowableLeavesRun() {
        val callback = Callback()
        try {
            BridgeTask(ChannelHandler(CallDelegate { _, _ -> throw StackOverflowError() }), call, mutableMapOf<Any?, Any?>(), callback, 5).run()
        } finally {
            assertTrue(callback.results.isEmpty())
        }
    }

    @Test(expected = NullPointerException::class)
    fun kindOneThrows() = TaskRunnable(null, null, null, 1).run()

    @Test
    fun conditionAndGatePickOneRunnable() {
        val ran = ArrayList<String>()
        TaskRunnable(RunCondition(true), Runnable { ran.add("yes") }, Runnable { ran.add("no") }, 5).run()
        TaskRunnable(RunGate(false), Runnable { ran.add("open") }, Runnable { ran.add("shut") }, 7).run()
        // RunCondition(true) runs the first runnable, and RunGate(false) runs the second.
        assertEquals(listOf("yes", "shut"), ran)
    }

    @Test
    fun entryHandlerGetsHolderAndEntry() {
        val holder = MapHolder()
        val entry = mapOf("k" to "v").entries.first()
        TaskRunnable(EntryHandler { h, e -> h.map[e.key] = e.value }, holder, entry, 6).run()
        assertEquals(mapOf<Any?, Any?>("k" to "v"), holder.map)
    }

    @Test
    fun taskValueOrExceptionCompletesUnlessCancelled() {
        val done = ResultCompleter()
        // With the flag false, kind 12 completes the future with the supplier's value, 42.
        TaskRunnable(AtomicBoolean(false), done, { 42 }, 12).run()
        assertEquals(42, done.future.delegate.get())

        val failed = ResultCompleter()
        TaskRunnable(AtomicBoolean(false), failed) { throw IllegalStateException("boom") }.run()
        // A throwing supplier completes the future exceptionally, so get wraps the original
        // exception in an ExecutionException.
        val error = runCatching { failed.future.delegate.get() }.exceptionOrNull() as ExecutionException
        assertEquals("boom", error.cause!!.message)

        val cancelled = ResultCompleter()
        TaskRunnable(AtomicBoolean(true), cancelled) { 1 }.run()
        // With the flag already true, the future is left incomplete.
        assertFalse(cancelled.future.delegate.isDone)
    }

    @Test
    fun intentHandledThenCompletionSetEvenWhenHandlerThrows() {
        val intent = Intent("go")
        val handled = ArrayList<Intent>()
        val completion = TaskCompletion()
        TaskRunnable(IntentHandler { handled.add(it) }, intent, completion, 16).run()
        assertSame(intent, handled.single())
        // Kind 16 passes the same Intent instance to the handler and then completes the task with
        // null.
        assertNull(completion.result.get())

        val afterThrow = TaskCompletion()
        runCatching { TaskRunnable(IntentHandler { throw IllegalStateException() }, intent, afterThrow, 16).run() }
        // Even when the handler throws, the completion still ends up done.
        assertTrue(afterThrow.result.isDone)
    }
}
