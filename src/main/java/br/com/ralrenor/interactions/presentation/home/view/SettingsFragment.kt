/*
 * Fills a settings screen whose rows are views that share one layout, each with a title TextView
 * and an optional info TextView. It sets their labels from string resources and wires their clicks
 * once the activity is created. Navigation rows start other activities. The version and last-sync
 * rows count taps in fields that live as long as the fragment. The last-sync text arrives later
 * through the presenter's live data. Logout asks for confirmation, then calls the presenter, stops
 * Bluetooth and restarts at the login screen in a fresh task.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.MENU_SYNC_FORMAT
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothAPI
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import br.com.ralrenor.interactions.presentation.base.view.BaseFragment
import br.com.ralrenor.interactions.presentation.home.presenter.SettingsPresenter
import br.com.ralrenor.interactions.presentation.login.view.LoginActivity
import br.com.ralrenor.interactions.presentation.login.view.TermsActivity
import org.koin.android.ext.android.inject

class SettingsFragment : BaseFragment<SettingsPresenter>() {
    /**
     * Tap counters for the version row and the last-sync row; each resets to zero when it reaches
     * five, so the fifth tap acts and the sixth starts counting again.
     */
    private var easterEggCounter = 0
    private var easterEggDiagnosisCount = 0
    /**
     * The Koin-injected instance is what createPresenter hands to the base class, so both use the
     * same presenter.
     */
    private val presenter: SettingsPresenter by inject()
    private val bluetoothAPI: BluetoothAPI by inject()

    override fun getLayoutId(): Int = R.layout.fragment_settings
    override fun createPresenter(context: Context): SettingsPresenter = presenter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // An empty termsUrl hides the terms row; otherwise the row is titled and opens the terms
        // screen with that URL.
        if (presenter.termsUrl.isNotEmpty()) {
            val terms = requireView().findViewById<View>(R.id.terms)
            terms.findViewById<TextView>(R.id.title).apply {
                text = getString(R.string.use_terms)
            }

            terms.setOnClickListener {
                startActivity(TermsActivity.getStartIntent(it.context, presenter.termsUrl, true))
            }
        } else {
            requireView().findViewById<View>(R.id.terms).visibility = View.GONE
        }

        requireView().findViewById<View>(R.id.last_sync).also { view ->
            view.findViewById<TextView>(R.id.title).apply {
                text = getString(R.string.last_sync)
            }
            // The info field is shown here but gets its text only when lastSyncLiveData emits in
            // observeChanges.
            view.findViewById<TextView>(R.id.info).visibility = View.VISIBLE

            // Tapping five times opens the diagnosis screen
            view.setOnClickListener {
                easterEggDiagnosisCount++
                if (easterEggDiagnosisCount >= 5) {
                    easterEggDiagnosisCount = 0
                    startActivity(DiagnosisActivity.getStartIntent(it.context))
                }
            }
        }

        requireView().findViewById<View>(R.id.version).also { view ->
            view.findViewById<TextView>(R.id.title).apply {
                text = getString(R.string.app_version)
            }
            view.findViewById<TextView>(R.id.info).apply {
                // The version shown is a fixed literal, not read from the build.
                text = "1.3.2"
            }
            view.findViewById<TextView>(R.id.info).visibility = View.VISIBLE

            // Tapping five times toggles debug toasts
            view.setOnClickListener {
                easterEggCounter++
                if (easterEggCounter >= 5) {
                    easterEggCounter = 0
                    // The returned flag is taken as the new state: true shows the enabled toast,
                    // false the disabled one.
                    if (presenter.toggleToastEnabled()) {
                        Toast.makeText(view.context, getString(R.string.debug_mode_enabled), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(view.context, getString(R.string.debug_mode_disabled), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        // These rows need only a title and an intent factory, so they share setupScreenRow.
        setupScreenRow(R.id.profile, R.string.profile) { ProfileActivity.getStartIntent(it) }
        setupScreenRow(R.id.edit_profile, R.string.edit_profile) { EditProfileActivity.getStartIntent(it) }
        setupScreenRow(R.id.help, R.string.help) { HelpActivity.getStartIntent(it) }

        requireView().findViewById<View>(R.id.logout).also { view ->
            view.findViewById<TextView>(R.id.title).apply {
                text = getString(R.string.logout)
            }

            view.setOnClickListener {
                showExitDialog()
            }
        }

        // Called after every row is set up, so the observer writes into a last_sync row that is
        // already configured.
        observeChanges()
    }

    private fun observeChanges() {
        presenter.lastSyncLiveData.observe(this, Observer { date ->
            requireView().findViewById<View>(R.id.last_sync).also { view ->
                view.findViewById<TextView>(R.id.info).apply {
                    // A null date shows the not-synced string; any other date is formatted with
                    // MENU_SYNC_FORMAT.
                    text = date?.toFormat(MENU_SYNC_FORMAT) ?: this@SettingsFragment.context?.getString(R.string.not_sync)
                }
            }
        })
    }

    private fun showExitDialog() {
        // With no context the dialog is skipped, and any exception while building or showing it is
        // swallowed, so in either case logout quietly does nothing.
        try {
            context?.let { context ->
                androidx.appcompat.app.AlertDialog.Builder(context)
                    .setTitle(R.string.logout_dialog_title)
                    .setMessage(R.string.logout_dialog_description)
                    .setCancelable(false)
                    .setPositiveButton(R.string.logout_dialog_ok) { dialogInterface: DialogInterface, _: Int ->
                        presenter.logout(context)
                        bluetoothAPI.stop()

                        // CLEAR_TASK together with NEW_TASK removes the current task's activities,
                        // so Back cannot return to settings after logout.
                        LoginActivity.getStartIntent(context).apply {
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }.let {
                            startActivity(it)
                        }

                        dialogInterface.dismiss()
                    }
                    .setNegativeButton(R.string.logout_dialog_cancel) { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.dismiss()
                    }
                    .setCancelable(true)
                    .show()
            }
        } catch (ex: java.lang.Exception) {
            return
        }
    }

    /**
     * A settings row that opens another screen.
     */
    private fun setupScreenRow(rowId: Int, titleId: Int, startIntent: (Context) -> Intent) {
        // The row layout must contain a TextView with id title; requireView throws if this runs
        // before the fragment has a view.
        requireView().findViewById<View>(rowId).also { view ->
            view.findViewById<TextView>(R.id.title).text = getString(titleId)
            view.setOnClickListener { startActivity(startIntent(it.context)) }
        }
    }
}
