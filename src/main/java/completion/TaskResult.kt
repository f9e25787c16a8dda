package completion

import tasks.TaskCompletion

/** A [TaskCompletion] under the names that BridgeTask task 11 uses. */
class TaskResult : TaskCompletion() {
    fun succeed(value: Any?) = setResult(value)

    fun fail(error: Exception) = setException(error)
}
