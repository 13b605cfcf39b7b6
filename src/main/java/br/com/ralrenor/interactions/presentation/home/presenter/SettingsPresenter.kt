/*
 * Backs the settings screen by delegating to LoginRepository: the last sync date as text or as
 * LiveData, the terms URL, the toast toggle, and logout. Logout cancels the scheduled job and the
 * alarms before the repository clears the login.
 */
package br.com.ralrenor.interactions.presentation.home.presenter

import android.content.Context

import androidx.lifecycle.MutableLiveData

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.AppUtils
import br.com.ralrenor.interactions.mechanism.MENU_SYNC_FORMAT
import br.com.ralrenor.interactions.mechanism.alarm.AlarmUtils
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

import java.util.Date

class SettingsPresenter (
    private val loginRepository: LoginRepository,
    private val alarmUtils: AlarmUtils
) : BasePresenter() {

    private val TAG: String = SettingsPresenter::class.java.simpleName

    /**
     * Returns the repository's own LiveData instance, so observers see every date the repository
     * posts.
     */
    val lastSyncLiveData: MutableLiveData<Date>
        get() = loginRepository.getLastSyncDateLiveData()

    fun getLastSync(context: Context): String {
        // Formats the date day first with a four-digit year and a 24-hour clock; if no sync date
        // exists, the localized not_sync text is returned instead.
        return loginRepository.getLastSyncDate()?.toFormat(MENU_SYNC_FORMAT) ?: context.getString(R.string.not_sync)
    }

    val termsUrl: String
        get() {
            return loginRepository.getUseTerms()
        }

    /**
     * Order: the job scheduled through AppUtils and the alarms are cancelled before the repository
     * logout runs.
     */
    fun logout(context: Context) {
        AppUtils.cancelJob(context)
        alarmUtils.cancelAlarms()
        loginRepository.logout()
    }

    /**
     * Passes through the Boolean returned by the repository's toggleToastEnabled unchanged.
     */
    fun toggleToastEnabled() : Boolean {
        return loginRepository.toggleToastEnabled()
    }

}
