package br.com.ralrenor.interactions.controller.executor

val coroutineScope: DefaultCoroutineScope
    get() = DefaultCoroutineScope()
