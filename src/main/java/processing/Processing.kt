package processing

import app.dispatch.TaskRunnable
import common.WorkGenerationalId
import futures.CompleterFuture
import futures.ResultCompleter
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import model.WorkSpec
import workers.RuntimeExtras

class StartStopToken(@JvmField val workSpec: WorkSpec)

/** Told when a worker has finished; the app's code. */
fun interface ExecutionListener {
    fun onExecuted(id: WorkGenerationalId, needsReschedule: Boolean)
}

/** Runs one work spec's worker and completes [future] with its reschedule flag. */
class WorkerWrapper(@JvmField val workSpec: WorkSpec, private val extras: RuntimeExtras?) : Runnable {
    @JvmField
    val future = CompleterFuture()

    override fun run() = TaskRunnable(AtomicBoolean(false), ResultCompleter(future), { workSpec.worker(extras) }, 12).run()
}

/** Starts workers on [executor] and keeps them by work spec id until they finish. */
class WorkProcessor(private val executor: Executor) {
    @JvmField
    val lock = Any()

    @JvmField
    val executionListeners = ArrayList<ExecutionListener>()

    private val workers = HashMap<String, WorkerWrapper>()

    fun getWorkerWrapper(workSpecId: String): WorkerWrapper? = workers[workSpecId]

    fun removeWorker(workSpecId: String): WorkerWrapper? = workers.remove(workSpecId)

    fun startWork(token: StartStopToken, extras: RuntimeExtras?): Boolean {
        val wrapper = WorkerWrapper(token.workSpec, extras)
        synchronized(lock) {
            workers[token.workSpec.id] = wrapper
        }
        wrapper.future.delegate.whenComplete { _, _ -> TaskRunnable(this, wrapper.future, wrapper).run() }
        executor.execute(wrapper)
        return true
    }

    companion object {
        const val TAG = "Processor"
    }
}
