/*
 * Shows a static introduction screen with no logic of its own. Its start button opens the login
 * screen and finishes this activity, so Back does not return here.
 */
package br.com.ralrenor.interactions.presentation.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity

class IntroductionActivity: BaseActivity<BasePresenter>() {

    override fun getLayoutId(): Int = R.layout.activity_introduction

    /**
     * BaseActivity needs a presenter, and this screen has nothing to present, so it gets
     * BasePresenter.nullPresenter.
     */
    override fun createPresenter(context: Context): BasePresenter = BasePresenter.nullPresenter(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.start_button).setOnClickListener {
            startActivity(LoginActivity.getStartIntent(this))
            finish()
        }
    }

    companion object {
        /**
         * The location permission screen uses this intent on both of its exits, granted and
         * skipped.
         */
        fun getStartIntent(context: Context): Intent = Intent(context, IntroductionActivity::class.java)
    }
}
