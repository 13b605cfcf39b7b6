package br.com.ralrenor.interactions.controller.executor

import br.com.ralrenor.interactions.data.repository.MBLabsException
import kotlinx.coroutines.Deferred

interface ExecutorCoroutineScope {
    fun runCoroutine(
        run: suspend () -> Unit
    ) = ConcurrencyContinuation(run)

    suspend fun <T : Any> runAsync(
        run: suspend () -> T
    ): Deferred<T>

    fun ConcurrencyContinuation.onError(
        onError: (MBLabsException) -> Unit
    )

    fun cancelJobs()
}
