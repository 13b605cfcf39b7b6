package br.com.ralrenor.interactions.presentation.base.view

import android.content.Context
import br.com.ralrenor.interactions.mechanism.camera.RetrieveImageListener

/**
 * What a presenter-backed screen offers: its context, progress and error feedback, and picking an
 * image from the gallery or the camera after the permission check.
 */
interface BaseView {

    val context: Context

    fun showProgress()

    fun hideProgress()

    fun showConnectionError()

    fun showGenericError()

    fun showProgressDialog(content: String)

    fun dismissProgressDialog()

    fun changeProgressDialogMessage(message: String)

    fun showGalleryWithCheck()

    fun showCameraWithCheck()

    fun setRetrieveImageListener(listener: RetrieveImageListener)
}

/**
 * Lets screens read the context in the getter form too.
 */
fun BaseView.getContext(): Context = context
