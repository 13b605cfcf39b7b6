/*
 * The help screen, opened from the settings tab: greets the user by name and tells how the app
 * works.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity
import br.com.ralrenor.interactions.presentation.home.presenter.HelpPresenter
import org.koin.android.ext.android.inject

/**
 * Static help text with a single dynamic part, the user name.
 */
class HelpActivity : BaseActivity<HelpPresenter>() {

    private val presenter: HelpPresenter by inject()

    override fun getLayoutId(): Int = R.layout.activity_help

    override fun createPresenter(context: Context): HelpPresenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }

        // The name from the presenter fills the format argument of help_greeting; the rest of the
        // screen comes from the layout.
        findViewById<TextView>(R.id.help_greeting).text =
            getString(R.string.help_greeting, presenter.getUserName())
    }

    companion object {
        /**
         * The intent carries no extras.
         */
        fun getStartIntent(context: Context): Intent = Intent(context, HelpActivity::class.java)
    }
}
