/*
 * Keeps a weak hold on the activity so a pending gallery permission prompt can be resumed later:
 * proceed issues the system request with the dispatcher's permission array and request code, and
 * cancel does nothing.
 */
package br.com.ralrenor.interactions.presentation.base.view

import androidx.core.app.ActivityCompat
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class BaseActivityShowGalleryPermissionRequest<Presenter : BasePresenter> (target: BaseActivity<Presenter>):
    PermissionRequest {
    private val weakTarget: WeakReference<BaseActivity<Presenter>> = WeakReference(target)

    override fun proceed() {
        // If the activity has already been collected, the request is dropped silently.
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(
            target, PERMISSION_SHOWGALLERY,
            REQUEST_SHOWGALLERY
        )
    }

    override fun cancel() {
    }

}
