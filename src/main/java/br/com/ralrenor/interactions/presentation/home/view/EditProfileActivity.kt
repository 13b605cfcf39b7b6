/*
 * The profile data change request, opened from the settings tab: the user describes the data to
 * change and the request goes to the backend as feedback identified as EDIT_PROFILE_IDENTIFICATION.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.FeedbackRequest
import br.com.ralrenor.interactions.mechanism.EDIT_PROFILE_IDENTIFICATION
import br.com.ralrenor.interactions.mechanism.livedata.Status
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity
import br.com.ralrenor.interactions.presentation.home.presenter.EditProfilePresenter
import org.koin.android.ext.android.inject

/**
 * Sends a trimmed free-text request through the presenter and closes the screen once the backend
 * accepts it.
 */
class EditProfileActivity : BaseActivity<EditProfilePresenter>() {

    private val presenter: EditProfilePresenter by inject()

    override fun getLayoutId(): Int = R.layout.activity_edit_profile

    override fun createPresenter(context: Context): EditProfilePresenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }

        // The field is read only when send is tapped, so the text sent is whatever is typed at
        // that moment.
        val messageField = findViewById<EditText>(R.id.edit_profile_message)
        val sendButton = findViewById<Button>(R.id.send_edit_profile)

        sendButton.setOnClickListener {
            // The trimmed text is paired with EDIT_PROFILE_IDENTIFICATION. FeedbackFragment builds
            // the same FeedbackRequest with its own identification.
            presenter.sendFeedback(FeedbackRequest(messageField.text.toString().trim(), EDIT_PROFILE_IDENTIFICATION))
        }

        presenter.sendFeedbackLiveData.observe(this, Observer {
            // Disabling the button during LOADING stops repeated taps from sending duplicate
            // requests. Every other status enables it again.
            sendButton.isEnabled = it.status != Status.LOADING
            when (it.status) {
                Status.SUCCESS -> {
                    Toast.makeText(this, getString(R.string.edit_profile_sent), Toast.LENGTH_SHORT).show()
                    // Closing on success returns the user to the settings tab; the toast is shown
                    // just before the finish.
                    finish()
                }
                // On error the screen stays open with the typed text kept, so the user can send
                // again. The resource message is not shown, only the generic text.
                Status.ERROR -> Toast.makeText(this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show()
                else -> {}
            }
        })
    }

    companion object {
        /**
         * The intent carries no extras.
         */
        fun getStartIntent(context: Context): Intent = Intent(context, EditProfileActivity::class.java)
    }
}
