/*
 * Lets the rationale UI resume the camera permission request later: proceed reissues the same
 * system request, and cancel does nothing.
 */
package br.com.ralrenor.interactions.presentation.base.view

import androidx.core.app.ActivityCompat
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class BaseActivityShowCameraPermissionRequest<Presenter : BasePresenter>(target: BaseActivity<Presenter>) : PermissionRequest {
    /**
     * Held weakly so a pending request does not keep a destroyed activity alive; proceed returns
     * silently once it is gone.
     */
    private val weakTarget: WeakReference<BaseActivity<Presenter>> = WeakReference(target)
    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
    }
    override fun cancel() {
    }
}
