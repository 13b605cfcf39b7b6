/*
 * Shows one notification passed in the launch intent, either as a web page or as a native news
 * layout. If the notification has a non-empty link, the WebView is revealed and loads that URL.
 * Otherwise the scroll view is revealed and filled with the image, title, formatted date and
 * message. Back presses move through the WebView's page history before closing the activity.
 * Callers should build the launch intent with getStartIntent so the extra key matches the one read
 * in onCreate.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.Notification
import br.com.ralrenor.interactions.mechanism.extensions.toNewsFormat
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity
import br.com.ralrenor.interactions.presentation.home.presenter.ProfilePresenter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.koin.android.ext.android.inject

class NewsDetailActivity : BaseActivity<ProfilePresenter>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_news_detail
    }

    override fun createPresenter(context: Context): ProfilePresenter {
        // Hands back the Koin-injected presenter; the `by inject()` delegate resolves lazily, so
        // declaring the field at the end of the class does not matter.
        return presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back arrow and title belong to the included toolbar view, so they are looked up
        // inside it.
        findViewById<View>(R.id.toolbar).apply {
            findViewById<ImageView>(R.id.back).setOnClickListener {
                finish()
            }
            findViewById<TextView>(R.id.title).text = getString(R.string.mural_title)
        }
        // The safe cast gives null when the extra is missing or of another type, and then only the
        // toolbar is shown.
        val notification = intent.getSerializableExtra(EXTRA_NOTIFICATION) as? Notification

        notification?.let {
            // A null link counts as empty, so that notification falls through to the native
            // layout.
            val link = it.link ?: ""
            if (link.isNotEmpty()) {
                // Links without a scheme are opened over http
                val url: String =
                    if (!link.startsWith("http://") && !link.startsWith("https://"))
                        "http://" + link
                    else
                        link
                findViewById<WebView>(R.id.web_view).apply {
                    visibility = View.VISIBLE
                    settings.apply {
                        javaScriptEnabled = true
                        domStorageEnabled = true
                    }
                    // Setting any WebViewClient keeps link navigation inside this WebView instead
                    // of handing it to an external browser. The override just defers to the
                    // default behaviour.
                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            url: String?
                        ): Boolean {
                            return super.shouldOverrideUrlLoading(view, url)
                        }
                    }
                    loadUrl(url)
                }
            } else {
                // The scroll view and the WebView both need to be made visible explicitly; only
                // the one chosen here appears.
                findViewById<NestedScrollView>(R.id.nested_scroll_view).visibility = View.VISIBLE
                Glide.with(context).load(it.imageUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.place_holder))
                    .into(findViewById<ImageView>(R.id.image_view))
                findViewById<TextView>(R.id.notification_title).text = it.title
                // A null scheduledAt leaves the date text empty.
                findViewById<TextView>(R.id.date).text =
                    it.scheduledAt?.toNewsFormat(context)

                findViewById<TextView>(R.id.news).text = it.message
            }
        }

    }

    override fun onBackPressed() {
        // Page history is used only while the WebView is the visible content. Otherwise back
        // finishes the activity normally.
        if (findViewById<WebView>(R.id.web_view).canGoBack() && findViewById<WebView>(R.id.web_view).visibility == View.VISIBLE) {
            findViewById<WebView>(R.id.web_view).goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val EXTRA_NOTIFICATION = "EXTRA_NOTIFICATION"

        fun getStartIntent(context: Context, notification: Notification) =
            Intent(context, NewsDetailActivity::class.java).apply {
                putExtra(EXTRA_NOTIFICATION, notification)
            }
    }

    private val presenter: ProfilePresenter by inject()
}
