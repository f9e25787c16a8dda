package tasks

import java.util.concurrent.CompletableFuture

/** Completes [result], the task that waiters block on. */
open class TaskCompletion {
    @JvmField
    val result = CompletableFuture<Any?>()

    fun setResult(value: Any?) {
        result.complete(value)
    }

    fun setException(error: Exception) {
        result.completeExceptionally(error)
    }
}
