/*
 * Backs the executor contract with coroutines. runCoroutine wraps a block, and onError launches it
 * in a scope of IO plus a supervisor job, so one failed child leaves the rest running.
 */
package br.com.ralrenor.interactions.controller.executor

import br.com.ralrenor.interactions.data.repository.MBLabsException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Each read builds a new scope with its own job, so cancelJobs on one value does not reach work
 * started from another read.
 */
val coroutineScope: DefaultCoroutineScope
    get() = DefaultCoroutineScope()

/**
 * Runs each continuation on the IO dispatcher; a failure reaches its onError handler as an
 * MBLabsException. cancelJobs cancels what is still running.
 */
class DefaultCoroutineScope : ExecutorCoroutineScope, CoroutineScope {

    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    // async runs in this scope, so the deferred is a child of job and cancelJobs cancels it.
    override suspend fun <T : Any> runAsync(run: suspend () -> T): Deferred<T> = async { run() }

    override fun ConcurrencyContinuation.onError(onError: (MBLabsException) -> Unit) {
        onError(this, onError)
    }

    override fun onError(
        continuation: ConcurrencyContinuation,
        onError: (MBLabsException) -> Unit
    ): Job = launch {
        try {
            continuation.action()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            onError(MBLabsException.from(e))
        }
    }

    override fun cancelJobs() {
        // Only children are cancelled; the supervisor job stays active, so the scope can still
        // launch afterwards.
        job.cancelChildren()
    }
}
