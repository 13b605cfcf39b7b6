/*
 * Backs the home screen by reading session, branding and dialog data from LoginRepository,
 * exposing tip and timer LiveData, and recording when scanning starts and ends. A START_SCAN
 * status saves a log entry, persists the start date and starts the StopWatch. END_SCAN clears that
 * date, stops the watch and refreshes work hours. getTimeElapsed works out elapsed seconds from
 * the same persisted date, so it returns zero until a START_SCAN has been handled.
 */
package br.com.ralrenor.interactions.presentation.home.presenter

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.DeviceLogAction
import br.com.ralrenor.interactions.data.remote.model.DeviceLogType
import br.com.ralrenor.interactions.data.remote.model.HomeContent
import br.com.ralrenor.interactions.data.remote.model.Tip
import br.com.ralrenor.interactions.data.remote.model.UserResponse
import br.com.ralrenor.interactions.data.repository.events.EventsRepository
import br.com.ralrenor.interactions.data.repository.interaction.InteractionRepository
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.domain.usecase.tips.TipsUseCase
import br.com.ralrenor.interactions.mechanism.AppUtils
import br.com.ralrenor.interactions.mechanism.DATE_SERVER_FORMAT_TIMEZONE
import br.com.ralrenor.interactions.mechanism.DEFAULT_SYNC_LOGS_INTERVAL
import br.com.ralrenor.interactions.mechanism.alarm.AlarmUtils
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import br.com.ralrenor.interactions.mechanism.firebase.analytics.AnalyticsUtil
import br.com.ralrenor.interactions.mechanism.singleton.Variables
import br.com.ralrenor.interactions.mechanism.utils.StopWatch
import br.com.ralrenor.interactions.mechanism.utils.WorkHourUtil
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

class HomePresenter(
    tipsUseCase: TipsUseCase,
    private val loginRepository: LoginRepository,
    private val analyticsUtil: AnalyticsUtil,
    private val loginUseCase: LoginUseCase,
    private val eventsRepository: EventsRepository,
    private val interactionRepository: InteractionRepository,
    private val stopWatch: StopWatch,
    private val variables: Variables,
    private val workHourUtil: WorkHourUtil,
    private val alarmUtils: AlarmUtils
) : BasePresenter() {

    /**
     * Tag used for Log output.
     */
    private val TAG = HomePresenter::class.java.simpleName

    init {
        // Work hours are refreshed once at construction and again after each END_SCAN.
        workHourUtil.refreshWorkHours()
    }

    /**
     * Hands out the use case's LiveData itself, so observers see whatever TipsUseCase posts.
     */
    val tipsLiveData: LiveData<List<Tip>> = tipsUseCase.tipsLiveData

    /**
     * Builds a fixed four-tip list from local string and drawable resources, with no repository
     * involved. Tips are added in id order 3, 4, 1, 2, and callers receive them in that order.
     */
    fun getTipsFallback(context: Context): ArrayList<Tip> {
        return ArrayList<Tip>().apply {
            add(
                Tip(
                    id = "3",
                    title = context.getString(R.string.tip3_title),
                    text = context.getString(R.string.tip3_content),
                    image = R.drawable.img_tip3
                )
            )

            add(
                Tip(
                    id = "4",
                    title = context.getString(R.string.tip4_title),
                    text = context.getString(R.string.tip4_content),
                    image = R.drawable.img_tip4
                )
            )

            add(
                Tip(
                    id = "1",
                    title = context.getString(R.string.tip1_title),
                    text = context.getString(R.string.tip1_content),
                    image = R.drawable.img_tip1
                )
            )

            add(
                Tip(
                    id = "2",
                    title = context.getString(R.string.tip2_title),
                    text = context.getString(R.string.tip2_content),
                    image = R.drawable.img_tip2
                )
            )
        }
    }

    fun getReleaseNotes(): String? {
        // Each literal two-character backslash-n sequence becomes the platform line separator, or
        // an empty string if that property is unset. A null note stays null.
        return loginRepository.getReleaseNotes()?.replace("\\n", System.getProperty("line.separator") ?: "")
    }

    fun setDialogShown() {
        loginRepository.setDialogShown()
    }

    fun isDialogShownBefore(): Boolean {
        return loginRepository.isDialogShownBefore()
    }

    fun getLogo(): String? {
        return loginRepository.getCompanyLogo()
    }

    fun getHomeText(): String {
        return loginRepository.getHomeText()
    }

    fun getUserName(): String {
        return loginRepository.getUserName()
    }

    fun getLoggedUser(): UserResponse? {
        return loginRepository.getLoggedUser()
    }

    fun getHomeContentLiveData(): MutableLiveData<HomeContent> {
        return loginRepository.getHomeContentLiveData()
    }

    /**
     * This method and the message getter below use the bundled resource string whenever the
     * repository returns null.
     */
    fun getCovidDialogTitle(context: Context): String {
        return loginRepository.getCovidDialogTitle() ?: context.getString(R.string.covid_dialog_title)
    }

    fun getCovidDialogMessage(context: Context): String {
        return loginRepository.getCovidDialogMessage() ?: context.getString(R.string.covid_dialog_message)
    }

    /**
     * Records the unsupported-advertising analytics event and then reports a service start error
     * through LoginUseCase.
     */
    fun logEvent() {
        analyticsUtil.logDeviceNotCompatible("Multiple Advertisement not supported")
        sendServiceStartError()
    }

    private fun sendServiceStartError() {
        // Failures are only logged with their error code and are not passed back to the caller.
        runCoroutine { loginUseCase.sendServiceStartError() }
            .onError { Log.e(TAG, "Error send start service error: ${it.errorCode.value}") }
    }

    fun setServiceStatus(deviceLogType: DeviceLogType) {
        // Only START_SCAN and END_SCAN change state, and every other type is ignored.
        when (deviceLogType) {
            DeviceLogType.START_SCAN -> {
                // Only the start is logged as an action, stamped with the current time in the
                // server timezone format.
                eventsRepository.saveLog(DeviceLogAction(
                    logAction = deviceLogType.value,
                    actionAt = Date().toFormat(DATE_SERVER_FORMAT_TIMEZONE)
                ))
                setStartServiceDate()
            }
            DeviceLogType.END_SCAN -> {
                clearStartServiceDate()
                workHourUtil.refreshWorkHours()
            }
            else -> {
                // DO nothing
            }
        }
    }

    fun getTimeElapsed(): Long {
        var timeElapsed = 0L
        val startedDate = loginRepository.getStartServiceControlDate()
        if (startedDate != null) {
            // Milliseconds since the persisted start, in whole seconds.
            timeElapsed = ((Date().time - startedDate.time) / 1000)
            // Capped at ten hours. For example, a start 12 hours ago gives 43200 s, which is
            // clamped to 36000 s.
            if (timeElapsed > TimeUnit.HOURS.toSeconds(10)) {
                timeElapsed = TimeUnit.HOURS.toSeconds(10L)
            }
        }

        return timeElapsed
    }

    fun getFormattedServiceTimeElapsed(): String {
        return stopWatch.getFormattedStringHourAndMinute()
    }

    fun setupJobAndAlarms(context: Context) {
        val config = loginRepository.getLoggedUser()?.config
        // syncTime is taken as seconds, so 60 becomes 60000 ms. If the user, config or syncTime is
        // null, the default interval in minutes is converted to milliseconds.
        var syncDelay = config?.syncTime?.toLong()?.times(1000) ?: TimeUnit.MINUTES.toMillis(DEFAULT_SYNC_LOGS_INTERVAL)

        if (!AppUtils.isJobServiceOn(context)) {
            // Passes syncDelay and a value one second later, for example 60000 and 61000 ms. This
            // is skipped when the job is already on, so an existing schedule is left alone.
            AppUtils.scheduleLogsJob(context, syncDelay, syncDelay + 1000)
        }

        // Alarms are rescheduled on every call, whether or not the job was scheduled.
        alarmUtils.rescheduleAlarms()
    }

    private fun setStartServiceDate() {
        // Persisting the date lets getTimeElapsed and isServiceStartDateEnabled rely on storage
        // rather than on the in-memory StopWatch.
        loginRepository.saveStartServiceControlDate(Date())
        stopWatch.start()
    }

    private fun clearStartServiceDate() {
        loginRepository.clearStartServiceControl()
        stopWatch.stop()
    }

    fun getStopWatchLiveData(): MutableLiveData<String> {
        return stopWatch.timerStringLiveData
    }

    fun shouldShowEnablePopup(): Boolean {
        // removeEnablePopup clears this flag, so this returns false until something sets it again.
        return variables.showTurnOnPopup
    }

    fun removeEnablePopup() {
        variables.showTurnOnPopup = false
    }

    fun stopStopWatch() {
        stopWatch.stop()
    }

    fun isServiceStartDateEnabled(): Boolean {
        // True from a handled START_SCAN until the next END_SCAN clears the stored date.
        return loginRepository.getStartServiceControlDate() != null
    }

    fun startStopWatchIfNeeded() {
        // The guard makes repeated calls do nothing while the watch is already running.
        if (!stopWatch.running) {
            stopWatch.start()
        }
    }

    fun dropInteractionsTable() {
        interactionRepository.dropTable()
    }

}
