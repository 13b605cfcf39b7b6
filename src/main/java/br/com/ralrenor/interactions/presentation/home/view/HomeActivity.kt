/*
 * Hosts the home screen, which links the bottom navigation view to the navigation host and
 * schedules the presenter's job and alarms. It asks for a battery-optimization exemption when the
 * app lacks one and shows the release notes once. It also hides the menu items that the user's
 * company does not allow. The presenter comes from Koin's root scope and is handed to BaseActivity
 * through createPresenter. showLoader and hideLoader are public, so anything holding this activity
 * can toggle the loader overlay.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.TO_MURAL
import br.com.ralrenor.interactions.mechanism.bluetooth.checkBatteryOptimization
import br.com.ralrenor.interactions.mechanism.bluetooth.isIgnoringBatteryOptimizations
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity
import br.com.ralrenor.interactions.presentation.base.view.dialog.BaseInfoDialog
import br.com.ralrenor.interactions.presentation.home.presenter.HomePresenter

import kotlinx.android.synthetic.main.activity_home.*

import org.koin.android.ext.android.getKoin

class HomeActivity : BaseActivity<HomePresenter>() {

    /**
     * Lazy caches the first result, so createPresenter and the direct uses here share one
     * instance.
     */
    private val presenter:  HomePresenter by lazy {
        getKoin().rootScope.get<HomePresenter>(parameters = null)
    }

    /**
     * Kept as a field so the dialog's positive-button listener can dismiss the dialog it belongs
     * to.
     */
    private var releaseNotesDialog : BaseInfoDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun createPresenter(context: Context): HomePresenter {
        return presenter
    }

    companion object {
        fun getStartIntentFlagged(context: Context): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            // NEW_TASK together with CLEAR_TASK replaces the whole task with this activity, so
            // Back does not return to the screens that started it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupNavigationBar()
        // Runs on every creation, including recreation after a configuration change.
        presenter.setupJobAndAlarms(context)

        // The exemption prompt is requested only while the app is still subject to battery
        // optimization.
        if (!isIgnoringBatteryOptimizations(this)) {
            checkBatteryOptimization(this)
        }

        showReleaseNotesDialog()
        setupBottomNavigationView()
    }

    private fun setupBottomNavigationView() {
        // With no logged user or no company, the menu stays as inflated from the layout.
        val user = presenter.getLoggedUser()
        if (user != null) {
            val company = user.company
            if (company != null) {

                // A missing flag counts as not allowed, which hides the matching tab.
                val allowMural = company.allowMural ?: false
                val allowFeedback = company.allowFeedback ?: false

                // The TO_MURAL extra selects the mural tab only when the company allows it;
                // otherwise the default tab stays selected.
                if ((intent.getBooleanExtra(TO_MURAL, false) && allowMural)) {
                    nav_view.selectedItemId = R.id.navigation_id_digital
                }

                nav_view.menu.findItem(R.id.navigation_id_digital).isVisible = allowMural

                nav_view.menu.findItem(R.id.navigation_feedback).isVisible = allowFeedback

            }
        }
    }

    private fun showReleaseNotesDialog() {

        // A null release note becomes empty text, which skips the dialog.
        val releaseNotes = presenter.getReleaseNotes() ?: ""

        // Both conditions are required. For example, an empty note or a dialog already flagged as
        // shown displays nothing.
        if (!presenter.isDialogShownBefore() && releaseNotes.isNotEmpty()) {

            try {

                val dialogTitle = getString(R.string.new_version)
                val dialogBtnText = getString(R.string.dialog_understand)

                // The release-note text becomes the dialog body, and the single button only
                // dismisses the dialog.
                releaseNotesDialog = BaseInfoDialog(dialogTitle, releaseNotes, dialogBtnText,
                    context = context, listener = object : BaseInfoDialog.DialogListener {
                        override fun onPositiveClickListener() {
                            releaseNotesDialog?.dismiss()
                        }
                    })

                // The shown flag is set only after show() returns; if show throws, the catch
                // swallows the error and the flag stays unset, so the notes are offered again.
                releaseNotesDialog?.let {
                    it.show()
                    // Informar ao presenter que a notificação já foi aberta
                    presenter.setDialogShown()
                }

            } catch (e: Exception) {
                // Falhas ao exibir o diálogo são ignoradas
            }
        }

    }

    private fun setupNavigationBar() {
        // Needs nav_host_fragment in the layout; NavigationUI then switches destinations from the
        // selected menu item ids.
        val controller = Navigation.findNavController(this, R.id.nav_host_fragment)
        NavigationUI.setupWithNavController(nav_view, controller)
        // Hides the action bar, so the bottom bar is the visible navigation.
        supportActionBar?.hide()
    }

    fun showLoader(@StringRes text: Int? = R.string.activating_bluetooth) {
        home_loader?.apply {
            // A null resource id clears the message, and a call without an argument shows the
            // Bluetooth-activation text.
            findViewById<TextView>(R.id.message)?.text = text?.let { getString(it) } ?: ""
            visibility = View.VISIBLE
        }
    }

    fun hideLoader() {
        // GONE rather than INVISIBLE, so the overlay takes no layout space; the ?. skips layouts
        // without home_loader.
        home_loader?.apply {
            visibility = View.GONE
        }
    }
}
