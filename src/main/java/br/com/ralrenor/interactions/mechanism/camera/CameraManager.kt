/*
 * Opens the gallery or the camera for the activity and turns the result into a file of the app's
 * cache (images/), read back as base64 and as a bitmap for the RetrieveImageListener. The camera
 * writes straight into that file through the app's FileProvider (authority
 * "<package>.fileprovider", paths in res/xml/camera_paths.xml); a picked image is copied into it.
 * It also shows the permission rationale and the "go to settings" dialogs.
 */
package br.com.ralrenor.interactions.mechanism.camera

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import br.com.ralrenor.interactions.R
import permissions.dispatcher.PermissionRequest
import java.io.File

class CameraManager(private val activity: Activity) {

    companion object {
        const val REQUEST_GALLERY = 3001
        const val REQUEST_CAMERA = 3002
    }

    private var listener: RetrieveImageListener? = null

    /**
     * The file the camera was asked to write; kept until its result arrives.
     */
    private var cameraFile: File? = null

    fun setRetrieveImageListener(listener: RetrieveImageListener) {
        this.listener = listener
    }

    fun startAndroidGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        activity.startActivityForResult(intent, REQUEST_GALLERY)
    }

    fun startAndroidCamera() {
        val file = newImageFile()
        cameraFile = file
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_CAMERA)
    }

    /**
     * Takes only this class's request codes with RESULT_OK; anything else is left alone.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_GALLERY -> data?.data?.let { uri -> copyToFile(uri)?.let { retrieveImage(it) } }
            REQUEST_CAMERA -> cameraFile?.let { file ->
                if (file.exists() && file.length() > 0) retrieveImage(file)
            }
        }
    }

    /**
     * Explains why the permissions are needed before asking: continue resumes the request, not now
     * drops it.
     */
    fun showRequestProceed(request: PermissionRequest) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.camera_permission_title)
            .setMessage(R.string.camera_permission_message)
            .setCancelable(false)
            .setPositiveButton(R.string.camera_permission_proceed) { _, _ -> request.proceed() }
            .setNegativeButton(R.string.camera_permission_not_now) { _, _ -> request.cancel() }
            .show()
    }

    /**
     * After "don't ask again" only the app's system settings can grant the permissions.
     */
    fun showSettings() {
        AlertDialog.Builder(activity)
            .setTitle(R.string.camera_permission_title)
            .setMessage(R.string.camera_permission_settings_message)
            .setPositiveButton(R.string.camera_permission_settings) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", activity.packageName, null)
                activity.startActivity(intent)
            }
            .setNegativeButton(R.string.camera_permission_cancel, null)
            .show()
    }

    private fun newImageFile(): File {
        val directory = File(activity.cacheDir, "images")
        directory.mkdirs()
        return File(directory, "IMG_${System.currentTimeMillis()}.jpg")
    }

    /**
     * Null when the picked content cannot be read.
     */
    private fun copyToFile(uri: Uri): File? {
        val input = activity.contentResolver.openInputStream(uri) ?: return null
        val file = newImageFile()
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }

    private fun retrieveImage(file: File) {
        val base64 = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
        listener?.onRetrieveImagePath(base64, file.absolutePath, bitmap)
    }
}
