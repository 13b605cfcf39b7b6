package br.com.ralrenor.interactions.controller.executor

import br.com.ralrenor.interactions.data.repository.MBLabsException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

interface ExecutorCoroutineScope {
    fun runCoroutine(
        run: suspend () -> Unit
    ) = ConcurrencyContinuation(run)

    suspend fun <T : Any> runAsync(
        run: suspend () -> T
    ): Deferred<T>

    infix fun ConcurrencyContinuation.onError(
        onError: (MBLabsException) -> Unit
    )

    /**
     * The same as continuation.onError(onError), for callers outside the scope's class; it gives
     * back the job that runs the continuation.
     */
    fun onError(
        continuation: ConcurrencyContinuation,
        onError: (MBLabsException) -> Unit
    ): Job

    fun cancelJobs()
}
