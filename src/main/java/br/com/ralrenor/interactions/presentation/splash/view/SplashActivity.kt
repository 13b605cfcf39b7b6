/*
 * The launcher. It runs the version check and, once the version is accepted, routes by session:
 * with no logged user to the location permission screen; with a logged user it refreshes the
 * user's info in the background and fetches the user again, then opens the terms when they are not
 * accepted and the company has a terms URL, else home (asking home to show the monitoring popup).
 * A TO_MURAL extra from a notification is handed on to home.
 */
package br.com.ralrenor.interactions.presentation.splash.view

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Observer
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.TO_MURAL
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity
import br.com.ralrenor.interactions.presentation.home.view.HomeActivity
import br.com.ralrenor.interactions.presentation.login.view.LocationPermissionActivity
import br.com.ralrenor.interactions.presentation.login.view.TermsActivity
import br.com.ralrenor.interactions.presentation.splash.presenter.SplashPresenter
import org.koin.android.ext.android.inject

class SplashActivity : BaseActivity<SplashPresenter>() {

    private val presenter: SplashPresenter by inject()

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun createPresenter(context: Context): SplashPresenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkUpdate()
    }

    override fun onVersionUpdated() {
        if (!presenter.isUserLogged()) {
            startActivity(LocationPermissionActivity.getStartIntent(this))
            finish()
            return
        }
        presenter.updateInfo()
        // Whether the user could be fetched again or not, the stored user decides the route.
        presenter.meLiveData.observe(this, Observer { openLoggedScreen() })
        presenter.getMe()
    }

    /**
     * Putting off a warned update carries on as an accepted version.
     */
    override fun onVersionWarningNegativeClick() {
        onVersionUpdated()
    }

    private fun openLoggedScreen() {
        val termsUrl = presenter.getTermsUrl()
        if (!presenter.isUserAcceptedTerms() && termsUrl.isNotEmpty()) {
            startActivity(TermsActivity.getStartIntent(this, termsUrl))
        } else {
            presenter.showEnablePopup()
            startActivity(
                HomeActivity.getStartIntentFlagged(this)
                    .putExtra(TO_MURAL, intent.getBooleanExtra(TO_MURAL, false))
            )
        }
        finish()
    }
}
