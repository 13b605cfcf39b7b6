/*
 * Runs a manual sync of events and logs, and exposes the last forced-sync date and the sound-alert
 * setting, both backed by LoginRepository. syncInteractions calls the two EventsRepository syncs
 * one after the other inside runCoroutine. When at least one of them succeeds, it stores the
 * current date and posts success. Failures that reach onError post an error Resource with a
 * localized message.
 */
package br.com.ralrenor.interactions.presentation.home.presenter

import android.util.Log

import androidx.lifecycle.MutableLiveData

import br.com.ralrenor.interactions.AppApplication
import br.com.ralrenor.interactions.data.repository.events.EventsRepository
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.livedata.Resource
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

import java.util.Date

class DiagnosisPresenter(
        private val loginRepository: LoginRepository,
        private val eventsRepository: EventsRepository
) : BasePresenter() {

    private val TAG = DiagnosisPresenter::class.java.simpleName

    val syncLiveData = MutableLiveData<Resource<Boolean>>()

    fun getLastForcedSyncLiveData(): MutableLiveData<Date> = loginRepository.getLastForcedSyncDateLiveData()

    fun syncInteractions() {
        runCoroutine {
            val eventsSyncSuccess = eventsRepository.syncEvents()
            val logsSyncSuccess = eventsRepository.syncLogs()

            // If both syncs return false, neither the date nor syncLiveData changes, so observers
            // get no result.
            if (eventsSyncSuccess || logsSyncSuccess) {
                loginRepository.saveLastForcedSyncDate(Date())

                syncLiveData.postValue(Resource.success(true))
            }
        } onError {
            Log.e(TAG, "Error on sync ${it.errorCode.value}")
            syncLiveData.postValue(Resource.error(AppApplication.context?.getString(it.errorCode.stringCode)))
        }
    }

    var isSoundAlertEnabled: Boolean
        get() = loginRepository.isSoundAlertEnabled()
        set(value) = loginRepository.setSoundAlertEnabled(value)

}
