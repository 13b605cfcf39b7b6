/*
 * Shows a maintenance screen whose retry button re-runs the inherited version check. Whether the
 * version is then accepted or the user declines the version warning, the screen restarts the app
 * at the splash screen and finishes itself, so it does not stay on the back stack.
 */
package br.com.ralrenor.interactions.presentation.base.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter
import br.com.ralrenor.interactions.presentation.splash.view.SplashActivity

class MaintenanceActivity : BaseActivity<BasePresenter>() {

    override fun createPresenter(context: Context): BasePresenter {
        // Supplies the base's null presenter, and nothing in this screen calls it.
        return BasePresenter.nullPresenter(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<AppCompatButton>(R.id.try_again).setOnClickListener { checkUpdate() }
    }

    override fun onVersionUpdated() {
        startActivity(Intent(this@MaintenanceActivity, SplashActivity::class.java))
        // Finishing right after starting the splash screen stops back navigation from returning
        // here.
        finish()
    }

    override fun onVersionWarningNegativeClick() {
        startActivity(Intent(this@MaintenanceActivity, SplashActivity::class.java))
        finish()
    }

    override fun getLayoutId() = R.layout.activity_maintenance
}
