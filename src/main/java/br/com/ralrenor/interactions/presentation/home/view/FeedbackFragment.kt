/*
 * The feedback tab (navigation_feedback): the user writes a message and sends it to the backend.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.Observer
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.FeedbackRequest
import br.com.ralrenor.interactions.mechanism.livedata.Status
import br.com.ralrenor.interactions.presentation.base.view.BaseFragment
import br.com.ralrenor.interactions.presentation.home.presenter.FeedbackPresenter
import org.koin.android.ext.android.inject

/**
 * Message sending through the injected presenter; unlike EditProfileActivity, the screen stays in
 * place after success.
 */
class FeedbackFragment : BaseFragment<FeedbackPresenter>() {

    private val presenter: FeedbackPresenter by inject()

    override fun getLayoutId(): Int = R.layout.fragment_feedback
    override fun createPresenter(context: Context): FeedbackPresenter = presenter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The views are looked up after the fragment view exists, which requireView needs; before
        // that it throws.
        val messageField = requireView().findViewById<EditText>(R.id.feedback_message)
        val sendButton = requireView().findViewById<Button>(R.id.send_feedback)

        sendButton.setOnClickListener {
            presenter.sendFeedback(FeedbackRequest(messageField.text.toString().trim(), FEEDBACK_IDENTIFICATION))
        }

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not stack a second observer.
        presenter.sendFeedbackLiveData.observe(viewLifecycleOwner, Observer {
            // The button is disabled while a request is in flight and enabled for any other
            // status.
            sendButton.isEnabled = it.status != Status.LOADING
            when (it.status) {
                Status.SUCCESS -> {
                    // Success clears the field, so the same message is not sent again by accident.
                    messageField.setText("")
                    Toast.makeText(requireContext(), getString(R.string.feedback_sent), Toast.LENGTH_SHORT).show()
                }
                Status.ERROR -> Toast.makeText(requireContext(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show()
                else -> {}
            }
        })
    }

    companion object {
        /**
         * Marks these requests as general feedback, apart from the profile change requests sent
         * through the same FeedbackRequest.
         */
        private const val FEEDBACK_IDENTIFICATION = "FEEDBACK"
    }
}
