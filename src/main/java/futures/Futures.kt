package futures

import java.util.concurrent.CompletableFuture

/** The result of a method call, handed in by the caller. */
interface ResultCallback {
    fun success(result: Any?)
    fun error(error: Throwable)
}

/** A future that a [ResultCompleter] completes. */
class CompleterFuture(@JvmField val delegate: CompletableFuture<Any?> = CompletableFuture())

class ResultCompleter(@JvmField val future: CompleterFuture = CompleterFuture()) {
    fun set(value: Any?): Boolean = future.delegate.complete(value)

    fun setException(error: Throwable): Boolean = future.delegate.completeExceptionally(error)
}
