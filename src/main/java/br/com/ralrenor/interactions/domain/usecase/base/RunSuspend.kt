package br.com.ralrenor.interactions.domain.usecase.base

import br.com.ralrenor.interactions.data.repository.MBLabsException
import kotlinx.coroutines.CancellationException

/**
 * Runs the block and turns any failure into an MBLabsException (no connection or a time-out into
 * ErrorCode.NO_CONNECTION). Cancellation passes through unchanged.
 */
suspend fun <T> runSuspend(block: suspend () -> T): T = try {
    block()
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    throw MBLabsException.from(e)
}
