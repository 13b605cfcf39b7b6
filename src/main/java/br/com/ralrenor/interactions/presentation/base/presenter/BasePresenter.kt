/*
 * Base for presenters. It gets its coroutine scope behaviour by delegating ExecutorCoroutineScope
 * to coroutineScope, and it offers empty lifecycle hooks that mirror activity callbacks.
 */
package br.com.ralrenor.interactions.presentation.base.presenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.CallSuper
import br.com.ralrenor.interactions.controller.executor.ExecutorCoroutineScope
import br.com.ralrenor.interactions.controller.executor.coroutineScope
import kotlin.jvm.JvmStatic

abstract class BasePresenter : ExecutorCoroutineScope by coroutineScope {

    @CallSuper
    fun onCreate(savedInstanceState: Bundle?) {
    }

    @CallSuper
    fun onStart() {
    }

    @CallSuper
    fun onResume() {
    }

    @CallSuper
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    @CallSuper
    fun onPause() {
    }

    @CallSuper
    fun onStop() {
    }

    @CallSuper
    fun onDestroy() {
    }

    companion object {
        @JvmStatic
        fun nullPresenter(context: Context) = object : BasePresenter() {

        }
    }
}
