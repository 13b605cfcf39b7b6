/*
 * The profile screen, opened from the settings tab: shows the logged user's picture, name, e-mail
 * and login, and takes a new profile photo from the gallery or the camera, which is uploaded and
 * set as the user's picture.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.camera.RetrieveImageListener
import br.com.ralrenor.interactions.mechanism.livedata.Status
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity
import br.com.ralrenor.interactions.presentation.home.presenter.ProfilePresenter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.koin.android.ext.android.inject

/**
 * Implements RetrieveImageListener so that an image picked through the BaseView gallery or camera
 * flow comes back into onRetrieveImagePath.
 */
class ProfileActivity : BaseActivity<ProfilePresenter>(), RetrieveImageListener {

    private val presenter: ProfilePresenter by inject()

    override fun getLayoutId(): Int = R.layout.activity_profile

    override fun createPresenter(context: Context): ProfilePresenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers itself before any picker can be opened, so a returned image always has a
        // receiver.
        setRetrieveImageListener(this)

        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.change_photo).setOnClickListener {
            showPictureClick()
        }

        // A successful upload redraws the screen from presenter.user, reading the user again. An
        // error leaves the old picture and shows the generic text.
        presenter.sendPhotoLiveData.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    showUser()
                    Toast.makeText(this, getString(R.string.profile_photo_updated), Toast.LENGTH_SHORT).show()
                }
                Status.ERROR -> Toast.makeText(this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show()
                else -> {}
            }
        })

        // The first draw happens after the observer is set, using the user the presenter already
        // holds.
        showUser()
    }

    private fun showUser() {
        // The user may be null. The texts are then cleared and Glide gets a null model, so the
        // placeholder stays.
        val user = presenter.user
        findViewById<TextView>(R.id.profile_name).text = user?.name
        findViewById<TextView>(R.id.profile_email).text = user?.email
        findViewById<TextView>(R.id.profile_login).text = user?.login
        // The placeholder shows while the picture loads.
        Glide.with(this)
            .load(user?.profilePictureUrl)
            .apply(RequestOptions.placeholderOf(R.drawable.place_holder))
            .into(findViewById<ImageView>(R.id.profile_picture))
    }

    private fun showPictureClick() {
        // The positive button opens the gallery and the negative button the camera, each after
        // its permission check.
        AlertDialog.Builder(this)
            .setTitle(R.string.alert_picture_dialog_title)
            .setMessage(R.string.alert_picture_dialog_message)
            .setPositiveButton(R.string.alert_picture_dialog_gallery) { dialog, _ ->
                showGalleryWithCheck()
                // The dialog is dismissed after the permission check has been started.
                dialog.dismiss()
            }
            .setNegativeButton(R.string.alert_picture_dialog_camera) { dialog, _ ->
                showCameraWithCheck()
                // The camera path also dismisses the dialog after starting its check.
                dialog.dismiss()
            }
            .show()
    }

    override fun onRetrieveImagePath(base64: String, path: String, bitmap: Bitmap?) {
        // The Base64 form of the picked image is uploaded through the presenter; the outcome
        // arrives in sendPhotoLiveData.
        presenter.sendProfilePicture(base64)
    }

    companion object {
        /**
         * The intent carries no extras.
         */
        fun getStartIntent(context: Context): Intent = Intent(context, ProfileActivity::class.java)
    }
}
