/*
 * Decides for each image source whether to act, explain or ask: with every permission held the
 * action runs at once, when the system advises a rationale the activity receives a
 * PermissionRequest it can proceed with later, and otherwise the system dialog is requested under
 * a per-action code. onRequestPermissionsResult maps that code back and reruns the action only
 * after a full grant.
 */
package br.com.ralrenor.interactions.presentation.base.view

import android.Manifest
import androidx.core.app.ActivityCompat
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter
import permissions.dispatcher.PermissionUtils

/**
 * Codes 0 and 1 tell onRequestPermissionsResult which action to resume, so they must differ from
 * each other and from other permission request codes this activity uses.
 */
internal const val REQUEST_SHOWCAMERA = 0

internal val PERMISSION_SHOWCAMERA = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

internal const val REQUEST_SHOWGALLERY = 1

internal val PERMISSION_SHOWGALLERY = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun <Presenter : BasePresenter> BaseActivity<Presenter>.showCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWCAMERA)) {
        showCamera()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCAMERA)) {
        showRationaleCamera(BaseActivityShowCameraPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
    }
}

fun <Presenter : BasePresenter> BaseActivity<Presenter>.showGalleryWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWGALLERY)) {
        showGallery()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWGALLERY)) {
        showRationaleExternalStorage(BaseActivityShowGalleryPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWGALLERY, REQUEST_SHOWGALLERY)
    }
}

fun <Presenter : BasePresenter> BaseActivity<Presenter>.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWCAMERA -> {
            // verifyPermissions requires every entry to be granted, so a single denial means the
            // camera is not opened.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showCamera()
            }
        }
        REQUEST_SHOWGALLERY -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showGallery()
            }
        }
    }
}
