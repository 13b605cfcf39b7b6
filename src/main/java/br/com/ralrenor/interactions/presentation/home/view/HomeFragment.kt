/*
 * Home screen fragment: once its activity is created it wires the view's buttons to dialogs and
 * activities and fills texts from the presenter. If the system clock is set automatically, it asks
 * for Bluetooth to be enabled; otherwise it stops a running Bluetooth API and shows the
 * date-settings dialog. The service toggle's look follows bluetoothAPI.isRunning() on resume and
 * on every stopwatch value, and toggleOn also asks the presenter to start the stopwatch. Presenter
 * LiveData drives the tips list, the chronometer and the home content, the last through
 * HomeContentObserver, which gets this fragment as do BluetoothToggleListener and
 * VaccineHistoryClickListener.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.model.AlarmType
import br.com.ralrenor.interactions.data.remote.model.DeviceLogType
import br.com.ralrenor.interactions.data.remote.model.ProgressData
import br.com.ralrenor.interactions.mechanism.PROGRESS_DIALOG_FRAGMENT_TAG
import br.com.ralrenor.interactions.mechanism.STOP_WATCH_INITIAL
import br.com.ralrenor.interactions.mechanism.alarm.AlarmUtils
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothAPI
import br.com.ralrenor.interactions.mechanism.bluetooth.enableBluetoothWithDelay
import br.com.ralrenor.interactions.mechanism.view.AppRateManager
import br.com.ralrenor.interactions.presentation.base.view.BaseFragment
import br.com.ralrenor.interactions.presentation.base.view.dialog.BaseInfoDialog
import br.com.ralrenor.interactions.presentation.days.view.WorkDaysActivity
import br.com.ralrenor.interactions.presentation.home.presenter.HomePresenter
import br.com.ralrenor.interactions.presentation.tip.view.TipDetailsActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class HomeFragment : BaseFragment<HomePresenter>() {

    /**
     * Injected lazily by Koin on first access; its isRunning() state decides whether the toggle is
     * drawn on or off.
     */
    internal val bluetoothAPI: BluetoothAPI by inject()
    private val alarmUtils: AlarmUtils by inject()
    private lateinit var tipsAdapter: TipsRecyclerAdapter
    /**
     * Dialog references let each listener dismiss whichever dialog the field holds when the button
     * is clicked.
     */
    private var progressDialogFragment: ProgressDialogFragment? = null
    private var monitoringDialog: AlertDialog? = null
    /**
     * Shared by the goals dialog and the stop-service dialog, so opening one replaces the
     * reference to the other.
     */
    private var baseInfoDialog: BaseInfoDialog? = null
    private var covidInfoDialog: BaseInfoDialog? = null
    /**
     * The same injected instance is returned from createPresenter, so the base class and this
     * fragment use one presenter.
     */
    internal val presenter: HomePresenter by inject()
    /**
     * Resolved lazily, so requireContext() runs at first access and needs the fragment to be
     * attached at that moment.
     */
    private val appRateManager: AppRateManager by inject { parametersOf(requireContext()) }

    override fun createPresenter(context: Context): HomePresenter {
        return presenter
    }

    override fun getLayoutId() = R.layout.fragment_home

    /**
     * Runs after the view exists, which is why requireView() can be used for every lookup below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.user_name).text =
            getString(R.string.hello_name, presenter.getUserName())

        requireView().findViewById<ImageView>(R.id.info).setOnClickListener {
            showGoalsDialog()
        }

        requireView().findViewById<ImageView>(R.id.work_days).setOnClickListener {
            startActivity(WorkDaysActivity.getStartIntent(requireContext()))
        }

        val buttonSymptoms: View = requireView().findViewById<View>(R.id.button_symptoms)
        buttonSymptoms.setOnClickListener {
            showCovidDialog()
        }

        val buttonVaccine = requireView().findViewById<View>(R.id.button_vaccine)
        // A null user or company, or a false flag, hides the vaccine button.
        val company = presenter.getLoggedUser()?.company
        val vaccinationDiary = company?.vaccinationDiary ?: false
        buttonVaccine.visibility = if (vaccinationDiary) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.symptoms).text = getString(R.string.vaccine)
        requireView().findViewById<TextView>(R.id.symptoms_message).text =
            getString(R.string.consult_vaccines)
        buttonVaccine.setOnClickListener(VaccineHistoryClickListener(buttonVaccine, this))

        requireView().findViewById<View>(R.id.home_toggle_service)
            .setOnClickListener(BluetoothToggleListener(this))

        // The loader stays visible until the tips LiveData emits; both branches of that observer
        // hide it.
        val loader = requireView().findViewById<ProgressBar>(R.id.loader)
        loader?.visibility = View.VISIBLE

        tipsAdapter = TipsRecyclerAdapter()
        tipsAdapter.setOnItemClickListener {
            startActivity(context?.let { context -> TipDetailsActivity.getStartIntent(context, it) })
        }
        requireView().findViewById<RecyclerView>(R.id.home_tip_list)?.adapter = tipsAdapter

        // An empty home text leaves the layout's default text in place.
        val homeText = presenter.getHomeText()
        if (homeText.isNotEmpty())
            requireView().findViewById<TextView>(R.id.home_company_info).text = homeText

        // AUTO_TIME reads 1 when automatic time is on; the default 0 makes an unset value count as
        // manual time.
        if (Settings.Global.getInt(
                context?.contentResolver,
                Settings.Global.AUTO_TIME,
                0
            ) == 1
        ) {
            checkEnableBluetooth()
        } else {
            // With a manual clock, a running Bluetooth API is stopped before the dialog is shown.
            if (bluetoothAPI.isRunning()) bluetoothAPI.stop()
            showTimeNotAutomaticDialog()
        }

        setupLogo()
        // Must run after tipsAdapter is assigned, because the tips observer uses the lateinit
        // adapter.
        observeChanges()
        // The end-of-day LOG_START alarm is set again every time the activity is created.
        alarmUtils.setAlarmToEndOfDay(AlarmType.LOG_START)

    }

    override fun onResume() {
        super.onResume()
        // Re-syncs the toggle with the API's actual state on each resume; toggleOn also starts the
        // stopwatch through the presenter if needed.
        if (bluetoothAPI.isRunning()) toggleOn() else toggleOff()
    }

    internal fun showTimeNotAutomaticDialog() {
        // Any exception while building or showing the dialog is swallowed, so a failure leaves no
        // dialog. The dialog is not cancelable, so only the OK button, which opens date settings,
        // closes it.
        try {
            context?.let { context ->
                AlertDialog.Builder(context).setTitle(R.string.home_dialog_time_title)
                    .setMessage(R.string.home_dialog_time_description)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        val intent = Intent(Settings.ACTION_DATE_SETTINGS)
                        startActivity(intent)
                        dialog.dismiss()
                    }.setCancelable(false).show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The listener dismisses whatever baseInfoDialog holds at click time.
     */
    private fun showGoalsDialog() {
        try {
            context?.let { context ->
                val title = getString(R.string.about_your_goals)
                val message = getString(R.string.about_your_goals_message)
                val positiveButton = getString(R.string.dialog_understand)
                val listener = object : BaseInfoDialog.DialogListener {
                    override fun onPositiveClickListener() {
                        baseInfoDialog?.dismiss()
                    }
                }
                baseInfoDialog = BaseInfoDialog(title, message, positiveButton, context = context, listener = listener)
                baseInfoDialog?.show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Title and message come from the presenter, which is given the context.
     */
    private fun showCovidDialog() {
        try {
            context?.let { context ->
                val title = presenter.getCovidDialogTitle(context)
                val message = presenter.getCovidDialogMessage(context)
                val positiveButton = getString(R.string.dialog_understand)
                val listener = object : BaseInfoDialog.DialogListener {
                    override fun onPositiveClickListener() {
                        covidInfoDialog?.dismiss()
                    }
                }
                covidInfoDialog = BaseInfoDialog(title, message, positiveButton, context = context, listener = listener)
                covidInfoDialog?.show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * timeElapsed is formatted into the stop-service message; the title and the shared
     * baseInfoDialog field are the same as the goals dialog's.
     */
    internal fun showStopServiceDialog(timeElapsed: String) {
        try {
            context?.let { context ->
                val title = getString(R.string.about_your_goals)
                val message = getString(R.string.stop_service_dialog_message, timeElapsed)
                val positiveButton = getString(R.string.dialog_understand)
                val listener = object : BaseInfoDialog.DialogListener {
                    override fun onPositiveClickListener() {
                        baseInfoDialog?.dismiss()
                    }
                }
                baseInfoDialog = BaseInfoDialog(title, message, positiveButton, context = context, listener = listener)
                baseInfoDialog?.show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The horizontal logo placeholder stays shown while Glide loads the presenter's logo, and does
     * nothing if the fragment is detached.
     */
    private fun setupLogo() {
        context?.let { context ->
            Glide.with(context)
                .load(presenter.getLogo())
                .apply(RequestOptions.placeholderOf(R.drawable.logo_horizontal)).into(
                requireView().findViewById<ImageView>(R.id.home_company_logo)
            )
        }
    }

    private fun observeChanges() {
        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed. A null or
        // empty list falls back to presenter.getTipsFallback.
        presenter.tipsLiveData.observe(viewLifecycleOwner, Observer {
            if (it.isNullOrEmpty()) {
                val loader = requireView().findViewById<ProgressBar>(R.id.loader)
                loader?.visibility = View.GONE
                context?.let { context ->
                    tipsAdapter.setData(presenter.getTipsFallback(context))
                }
            } else {
                val loader = requireView().findViewById<ProgressBar>(R.id.loader)
                loader?.visibility = View.GONE
                tipsAdapter.setData(it.toMutableList())
            }
        })

        // For each stopwatch value: while the API runs, the value is shown and toggleOn runs only
        // if the state label is not already home_enabled, which avoids redoing it every tick. When
        // stopped, any value other than STOP_WATCH_INITIAL stops the stopwatch and the chronometer
        // is reset.
        presenter.getStopWatchLiveData().observe(viewLifecycleOwner, Observer {
            if (bluetoothAPI.isRunning()) {
                requireView().findViewById<TextView>(R.id.chronometer).text = it
                if (requireView().findViewById<View>(R.id.home_toggle_service)
                        ?.findViewById<TextView>(R.id.state)?.text != getString(R.string.home_enabled)
                ) {
                    toggleOn()
                }
            } else {
                if (it != STOP_WATCH_INITIAL) {
                    presenter.stopStopWatch()
                }
                requireView().findViewById<TextView>(R.id.chronometer).text = STOP_WATCH_INITIAL
            }
        })

        presenter.getHomeContentLiveData().observe(viewLifecycleOwner, HomeContentObserver(this))

    }

    internal fun showProgressDialog(progressData: ProgressData) {
        // Nothing is shown without a fragment manager; each call creates a new dialog instance and
        // replaces the stored one.
        fragmentManager?.let { fragmentManager ->
            progressDialogFragment = ProgressDialogFragment.newInstance(progressData)
            progressDialogFragment?.show(fragmentManager, PROGRESS_DIALOG_FRAGMENT_TAG)
        }
    }

    /**
     * The activity must be a HomeActivity or null; null skips the call.
     */
    internal fun showLoader() {
        (activity as HomeActivity?)?.showLoader()
    }

    internal fun hideLoader() {
        (activity as HomeActivity?)?.hideLoader()
    }

    /**
     * Does nothing when detached; otherwise it sets the play icon, green circle and enabled label,
     * then starts the stopwatch if needed.
     */
    internal fun toggleOn() {
        context?.let { context ->
            requireView().findViewById<ImageView>(R.id.state_image)
                ?.setImageResource(R.drawable.ic_play)
            requireView().findViewById<ImageView>(R.id.state_image)
                ?.setBackgroundResource(R.drawable.shape_circle_green)
            requireView().findViewById<View>(R.id.home_toggle_service)?.findViewById<TextView>(R.id.state)
                ?.setTextColor(ContextCompat.getColor(context, R.color.islamic_green))
            requireView().findViewById<View>(R.id.home_toggle_service)
                ?.findViewById<TextView>(R.id.state)?.text = getString(R.string.home_enabled)

            presenter.startStopWatchIfNeeded()
        }
    }

    /**
     * Changes only the appearance; the stopwatch is stopped by the stopwatch observer once the API
     * is not running.
     */
    internal fun toggleOff() {
        context?.let { context ->
            requireView().findViewById<ImageView>(R.id.state_image)
                ?.setImageResource(R.drawable.ic_pause)
            requireView().findViewById<ImageView>(R.id.state_image)
                ?.setBackgroundResource(R.drawable.shape_circle_red)
            requireView().findViewById<View>(R.id.home_toggle_service)
                ?.findViewById<TextView>(R.id.state)?.text = getString(R.string.home_disabled)
            requireView().findViewById<View>(R.id.home_toggle_service)?.findViewById<TextView>(R.id.state)
                ?.setTextColor(ContextCompat.getColor(context, R.color.valencia))
        }
    }

    /**
     * The loader covers the wait in enableBluetoothWithDelay, whose callback gets whether
     * Bluetooth was enabled.
     */
    private fun checkEnableBluetooth() {
        showLoader()
        enableBluetoothWithDelay {
            hideLoader()

            if (it) {
                // A null LE advertiser means the device cannot advertise over BLE, and the
                // presenter logs an event for it.
                if (BluetoothAdapter.getDefaultAdapter().bluetoothLeAdvertiser == null) {
                    presenter.logEvent()
                }
                if (!bluetoothAPI.isRunning()) {
                    // Returns from the callback only, so a second monitoring dialog is not stacked
                    // on a visible one.
                    if (monitoringDialog?.isShowing == true) {
                        return@enableBluetoothWithDelay
                    }
                    // The popup is shown at most once while the presenter keeps its flag, because
                    // it is removed right after showing.
                    if (presenter.shouldShowEnablePopup()) {
                        showInfoDialog()
                        presenter.removeEnablePopup()
                    }
                }
            } else context?.let { context ->
                Toast.makeText(
                    context, getString(R.string.enable_bluetooth_error), Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    /**
     * The later setCancelable(true) overrides the earlier false, so the dialog can be dismissed
     * without starting the API. The positive button starts the API, records START_SCAN and
     * switches the toggle on.
     */
    private fun showInfoDialog() {
        try {
            context?.let { context ->
                monitoringDialog = AlertDialog.Builder(context).setTitle(R.string.home_dialog_title)
                    .setMessage(R.string.home_dialog_description).setCancelable(false)
                    .setPositiveButton(R.string.home_dialog_ok) { dialog, _ ->
                        bluetoothAPI.start()
                        presenter.setServiceStatus(DeviceLogType.START_SCAN)
                        toggleOn()
                        dialog.dismiss()
                    }.setCancelable(true).show()

            }
        } catch (e: Exception) {
        }
    }

    /**
     * Exposes the manager, which is created on this first access.
     */
    internal fun getAppRateManager() = appRateManager

}
