package taskutil

import java.util.concurrent.Future

object TaskAwaiter {
    /** Blocks until [task] is done and gives its value; a failed task throws ExecutionException. */
    @JvmStatic
    fun await(task: Future<*>): Any? = task.get()
}
