/*
 * Passes a future to TaskAwaiter.await and returns what that gives.
 */
package concurrent

import java.util.concurrent.Future
import taskutil.TaskAwaiter

object TaskWaiter {
    @JvmStatic
    fun awaitResult(task: Future<*>): Any? = TaskAwaiter.await(task)
}
