/*
 * Serves as the shared parent for presenter-backed screens: onCreate inflates the subclass layout,
 * creates a CameraManager and asks the subclass for its presenter, and each later lifecycle
 * callback is forwarded to that presenter. Activity results go to both the presenter and the
 * camera manager, while permission results pass through the dispatcher functions back into
 * showCamera or showGallery. The class also owns the progress, lost-connection and version-control
 * dialogs, the last driven by checkUpdate, which turns a remotely fetched block mode into a
 * warning, a block, a maintenance screen or the onVersionUpdated hook.
 */
package br.com.ralrenor.interactions.presentation.base.view

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.camera.CameraManager
import br.com.ralrenor.interactions.mechanism.camera.RetrieveImageListener
import br.com.ralrenor.interactions.mechanism.firebase.remote.OnFetchVersionListener
import br.com.ralrenor.interactions.mechanism.firebase.remote.RemoteConfig
import br.com.ralrenor.interactions.mechanism.firebase.remote.VersionBlockMode
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter
import org.koin.android.ext.android.inject
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * The dispatcher functions in BaseActivityPermissionsDispatcher call the annotated methods below
 * by name, so renaming one of them or changing its permission list requires changing that file
 * too.
 */
@RuntimePermissions
abstract class BaseActivity<Presenter : BasePresenter> : AppCompatActivity(), BaseView {

    companion object {

        private val TAG: String = BaseActivity::class.java.simpleName
    }

    /**
     * Koin resolves this lazily, so nothing is looked up until checkUpdate first runs.
     */
    private val remoteConfig: RemoteConfig by inject()

    abstract fun getLayoutId(): Int

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: Presenter

    /**
     * Holds the progress dialog on screen; showProgressDialog dismisses an earlier one before it
     * shows the next, so at most one is up.
     */
    private var mProgressDialog: AlertDialog? = null

    /**
     * Kept so showConnectionError can dismiss a previous copy first, leaving at most one
     * connection dialog on screen.
     */
    private var mConnectionDialog: AlertDialog? = null

    override val context: Context get() = this

    private var mCameraManager: CameraManager? = null

    /**
     * True between onResume and onPause; it is set after the presenter's onResume and cleared
     * before it, so it reads false inside both presenter callbacks.
     */
    private var isActivityVisible: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the presenter is created, so createPresenter implementations
        // can already find views.
        setContentView(getLayoutId())
        mCameraManager = CameraManager(this)

        mPresenter = createPresenter(this)
    }

    protected fun tagScreenForAnalytics() {}

    protected abstract fun createPresenter(context: Context): Presenter

    fun finish(resultCode: Int) {
        setResult(resultCode)
        finish()
    }

    fun finish(resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
        finish()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Running the presenter's onCreate here, rather than in onCreate, defers it until the
        // subclass's onCreate, onStart and state restore have all finished; it gets the same
        // saved-state bundle.
        mPresenter.onCreate(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home/up button closes this screen rather than navigating to a declared
        // parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        mPresenter.onStart()
    }

    public override fun onResume() {
        super.onResume()
        mPresenter.onResume()
        isActivityVisible = true
    }

    public override fun onPause() {
        isActivityVisible = false
        super.onPause()
        mPresenter.onPause()
    }

    override fun onStop() {
        super.onStop()
        mPresenter.onStop()
    }

    public override fun onDestroy() {
        dismissProgressDialog()
        mConnectionDialog?.dismiss()
        super.onDestroy()
        mPresenter.onDestroy()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter.onActivityResult(requestCode, resultCode, data)
        // Every result reaches both the presenter and the camera manager, with no filtering by
        // request code here.
        mCameraManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands off to the dispatcher extension, which reacts only to the camera and gallery
        // request codes and ignores any other code.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun showProgress() {
        // Do nothing, to be overridden
    }

    override fun hideProgress() {
        // Do nothing, to be overridden
    }

    override fun showConnectionError() {
        // No dialog is built once the activity is finishing.
        if (!isFinishing) {
            val connectionDialog = mConnectionDialog
            if (connectionDialog != null && connectionDialog.isShowing) {
                connectionDialog.dismiss()
            }
            // The dialog cannot be cancelled, so the user must either open the general system
            // settings screen or exit, which finishes this activity.
            mConnectionDialog = AlertDialog.Builder(this)
                .setTitle(R.string.alert_internet_unavailable_title)
                .setMessage(R.string.alert_internet_unavailable_message)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_internet_unavailable_option_enable) { _: DialogInterface, _: Int ->
                    val intent = Intent(android.provider.Settings.ACTION_SETTINGS)
                    startActivity(intent)
                }
                .setNegativeButton(R.string.alert_internet_unavailable_option_exit) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    finish()
                }
                .show()
        }
    }

    override fun showGenericError() {
        // Dismissing first keeps the blocking progress dialog from staying up after a failure.
        dismissProgressDialog()
        Toast.makeText(this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show()
    }

    override fun showProgressDialog(content: String) {
        dismissProgressDialog()
        val builder = AlertDialog.Builder(this)
        // Inflated with a null parent because the dialog supplies its own container for the custom
        // view.
        val progressDialog = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null)
        val progressContent = progressDialog.findViewById<TextView>(R.id.dialog_progress_text)
        progressContent.text = content
        builder.setCancelable(false)
        builder.setView(progressDialog)
        mProgressDialog = builder.create()
        mProgressDialog?.show()
    }

    override fun dismissProgressDialog() {
        try {
            val dialog = mProgressDialog
            // Nothing happens when no dialog exists or it is already hidden; an exception thrown
            // by dismiss is logged rather than propagated.
            if (dialog == null || !dialog.isShowing) {
                return
            }
            dialog.dismiss()
        } catch (e: Exception){
            Log.e(TAG, "Problem dismissing dialog")
        }

    }

    override fun changeProgressDialogMessage(message: String) {
        try {
            val dialog = mProgressDialog
            // Only a dialog that is currently showing gets the new message; an absent or hidden
            // one is left alone.
            if (dialog == null || !dialog.isShowing)
                return

            dialog.findViewById<TextView>(R.id.dialog_progress_text)?.text = message
        }catch (e: Exception){
            Log.e(TAG, "Problem dismissing dialog")
        }
    }

    override fun showGalleryWithCheck() {
        // Opens the gallery at once when permissions are held; otherwise a rationale or the system
        // permission dialog comes first, and the gallery opens only after a full grant.
        showGalleryWithPermissionCheck()
    }

    override fun showCameraWithCheck() {
        showCameraWithPermissionCheck()
    }

    override fun setRetrieveImageListener(listener: RetrieveImageListener) {
        mCameraManager?.setRetrieveImageListener(listener)
    }

    /**
     * This list must match PERMISSION_SHOWCAMERA, since the dispatcher checks that array rather
     * than this annotation.
     */
    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showCamera() {
        mCameraManager?.startAndroidCamera()
    }

    @TargetApi(16)
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showGallery() {
        mCameraManager?.startAndroidGallery()
    }

    @OnShowRationale(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationaleCamera(request: PermissionRequest?) {
        // The dispatcher always passes a new request object, so the non-null assertion holds on
        // that path.
        mCameraManager?.showRequestProceed(request!!)
    }

    @TargetApi(16)
    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationaleExternalStorage(request: PermissionRequest?) {
        mCameraManager?.showRequestProceed(request!!)
    }

    @TargetApi(16)
    @OnNeverAskAgain(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun showNeverAskAgain() {
        mCameraManager?.showSettings()
    }

    fun checkUpdate() {
        remoteConfig.fetchVersionMode(object : OnFetchVersionListener {
            // A failed fetch is treated the same as an up-to-date version, so the screen carries
            // on.
            override fun onVersionFetchError() {
                onVersionUpdated()
            }

            override fun onVersionFetch(versionBlockMode: VersionBlockMode) {
                // Only WARNING, BLOCK and MAINTENANCE interrupt the user; every other mode falls
                // through to onVersionUpdated.
                when (versionBlockMode) {
                    VersionBlockMode.WARNING -> showWarningUpdate()
                    VersionBlockMode.BLOCK -> showBlockUpdate()
                    VersionBlockMode.MAINTENANCE -> showMaintenance()
                    else -> onVersionUpdated()
                }
            }

        })
    }

    private fun showMaintenance() {
        // Skipped when the current screen is already MaintenanceActivity, so it does not start a
        // new copy of itself and finish.
        if (this !is MaintenanceActivity) {
            startActivity(Intent(this, MaintenanceActivity::class.java))
            finish()
        }
    }

    /**
     * Non-cancelable: the positive button opens the download link and the negative one calls
     * onVersionWarningNegativeClick; an exception while building or showing the dialog is only
     * logged.
     */
    private fun showWarningUpdate() {
        try {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.version_control_title)
                .setMessage(R.string.version_control_warning_update_message)
                .setPositiveButton(R.string.version_control_warning_update_positive) { _, _ -> openLink() }
                .setNegativeButton(R.string.version_control_warning_update_later) { _, _ ->
                    onVersionWarningNegativeClick()
                }
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "Error " + e.message)
        }
    }

    /**
     * Unlike the warning, the only ways out are opening the download link or finishing this
     * activity; opening the link leaves the dialog up, so the screen stays blocked on return.
     */
    private fun showBlockUpdate() {
        try {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.version_control_title)
                .setMessage(R.string.version_control_block_update_message)
                .setPositiveButton(R.string.version_control_block_update_positive, null)
                .setNegativeButton(R.string.version_control_block_update_close) { _, _ -> finish() }
                .show()
                .getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { openLink() }
        } catch (e: Exception) {
            Log.e(TAG, "Error " + e.message)
        }
    }

    private fun openLink() {
        try {
            val uri: Uri = Uri.parse(RemoteConfig.mApkLink)
            val intent = Intent(Intent.ACTION_VIEW)
            // setDataAndType is used because calling setData and setType separately would have the
            // second call clear the first value.
            intent.setDataAndType(uri, "text/html")
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            context.startActivity(intent)
        } catch (e: Exception) {
            // A missing or unparsable link, or no app able to handle the intent, ends here with
            // only a log entry.
            Log.e(TAG, "Not possible open browser")
        }
    }

    /**
     * No-op by default; subclasses override it to continue after the user postpones an update.
     */
    open fun onVersionWarningNegativeClick() {

    }

    /**
     * No-op by default; called when the fetch fails or when no interrupting mode applies, never
     * after the warning dialog is answered.
     */
    open fun onVersionUpdated() {

    }

}
