/*
 * Shows the company's terms of use from their URL. Opened after login, it offers an accept action
 * that reports acceptance through the presenter and then opens home; opened read only (from the
 * settings), it only shows the terms.
 */
package br.com.ralrenor.interactions.presentation.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.livedata.Resource
import br.com.ralrenor.interactions.mechanism.livedata.Status
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity
import br.com.ralrenor.interactions.presentation.home.view.HomeActivity
import br.com.ralrenor.interactions.presentation.login.presenter.TermsPresenter
import org.koin.android.ext.android.inject

/**
 * Acceptance is sent through the injected presenter, and its result drives the loader, navigation
 * and error toast.
 */
class TermsActivity : BaseActivity<TermsPresenter>() {

    override fun getLayoutId(): Int = R.layout.activity_terms

    /**
     * Internal visibility lets code in the same module reach the injected presenter directly.
     */
    internal val presenter: TermsPresenter by inject()
    override fun createPresenter(context: Context) = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<WebView>(R.id.web_view).apply {
            // A plain WebViewClient keeps links loading inside the WebView instead of handing them
            // to a browser.
            webViewClient = WebViewClient()
            // A missing URL extra becomes an empty string passed to loadUrl.
            loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
        }

        val acceptButton = findViewById<AppCompatButton>(R.id.accept_button)
        // The flag defaults to false, so an intent without it shows the accept button.
        if (intent.getBooleanExtra(EXTRA_READ_ONLY, false)) {
            acceptButton.visibility = View.GONE
        } else {
            // Only the accept flow wires the button; in read-only mode nothing can trigger the
            // presenter.
            acceptButton.setOnClickListener { presenter.acceptTerms() }
        }

        presenter.acceptTermsLiveData.observe(this, Observer<Resource<Boolean>> { resource ->
            when (resource.status) {
                Status.LOADING -> findViewById<View>(R.id.loader).visibility = View.VISIBLE
                Status.SUCCESS -> {
                    findViewById<View>(R.id.loader).visibility = View.GONE
                    // Home is opened with the flagged intent and this screen finishes, so back
                    // does not return to the terms.
                    startActivity(HomeActivity.getStartIntentFlagged(this))
                    finish()
                }
                Status.ERROR -> {
                    findViewById<View>(R.id.loader).visibility = View.GONE
                    // The loader is hidden and the server message is shown when present, otherwise
                    // the generic text; the user can tap accept again.
                    Toast.makeText(this, resource.message ?: getString(R.string.error_generic), Toast.LENGTH_SHORT).show()
                }
                else -> findViewById<View>(R.id.loader).visibility = View.GONE
            }
        })
    }

    companion object {
        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_READ_ONLY = "EXTRA_READ_ONLY"

        /**
         * With readOnly left at false, the intent opens the acceptance flow used after login.
         */
        fun getStartIntent(context: Context, url: String, readOnly: Boolean = false): Intent =
            Intent(context, TermsActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_READ_ONLY, readOnly)
    }
}
