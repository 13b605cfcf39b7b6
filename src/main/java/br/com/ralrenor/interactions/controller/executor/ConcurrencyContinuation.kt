/*
 * Holds a suspend block until an error handler is attached to it.
 */
package br.com.ralrenor.interactions.controller.executor

inline class ConcurrencyContinuation(
    val action: suspend () -> Unit
)
