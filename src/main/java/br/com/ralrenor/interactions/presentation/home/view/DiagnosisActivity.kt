/*
 * Diagnosis screen, opened by five taps on the last sync row of the settings tab: forces a sync of
 * the contacts and logs, shows the date of the last forced sync, switches the sound alert and
 * leads to the list of contacts seen (InteractionsActivity).
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.MENU_SYNC_FORMAT
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import br.com.ralrenor.interactions.mechanism.livedata.Status
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity
import br.com.ralrenor.interactions.presentation.home.presenter.DiagnosisPresenter
import org.koin.android.ext.android.inject

/**
 * A Koin-injected presenter is returned from createPresenter, so the base activity and this screen
 * work on one shared DiagnosisPresenter instance.
 */
class DiagnosisActivity : BaseActivity<DiagnosisPresenter>() {

    /**
     * The by inject() delegate is lazy, so Koin resolves the presenter on first access, which
     * happens when the base class calls createPresenter.
     */
    private val presenter: DiagnosisPresenter by inject()

    override fun getLayoutId(): Int = R.layout.activity_diagnosis

    /**
     * Hands back the injected instance instead of building a new one; returning a fresh presenter
     * here would split state between the base class and the observers below.
     */
    override fun createPresenter(context: Context): DiagnosisPresenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.sync_button).setOnClickListener {
            presenter.syncInteractions()
        }

        // The switch state is set from the stored flag before the listener is attached, so the
        // initial assignment does not write the same value back to the presenter.
        findViewById<SwitchCompat>(R.id.sound_alert_switch).apply {
            isChecked = presenter.isSoundAlertEnabled
            setOnCheckedChangeListener { _, isChecked ->
                presenter.isSoundAlertEnabled = isChecked
            }
        }

        findViewById<Button>(R.id.interactions_button).setOnClickListener {
            startActivity(InteractionsActivity.getStartIntent(it.context))
        }

        observeChanges()
    }

    private fun observeChanges() {
        // A null date shows the not_sync text; any other date is formatted with MENU_SYNC_FORMAT.
        // The observer is bound to the activity lifecycle.
        presenter.getLastForcedSyncLiveData().observe(this, Observer { date ->
            findViewById<TextView>(R.id.last_forced_sync).text =
                date?.toFormat(MENU_SYNC_FORMAT) ?: getString(R.string.not_sync)
        })

        presenter.syncLiveData.observe(this, Observer {
            // Only SUCCESS and ERROR produce a toast; LOADING and any other status show nothing.
            // An error uses the resource message and falls back to the generic text when it is
            // null.
            when (it.status) {
                Status.SUCCESS -> Toast.makeText(this, getString(R.string.sync_success), Toast.LENGTH_SHORT).show()
                Status.ERROR -> Toast.makeText(this, it.message ?: getString(R.string.error_generic), Toast.LENGTH_SHORT).show()
                else -> {}
            }
        })
    }

    companion object {
        /**
         * The intent carries no extras, so callers only need a context.
         */
        fun getStartIntent(context: Context): Intent = Intent(context, DiagnosisActivity::class.java)
    }
}
