/*
 * Answers the splash screen's checks on login state, accepted terms and the terms URL by
 * delegating to LoginRepository, and runs network work through runCoroutine, handing that result
 * and a logging error callback to onError. getMe reports through meLiveData, posting an error
 * Resource both when the call returns null and when the error callback fires.
 */
package br.com.ralrenor.interactions.presentation.splash.presenter

import android.util.Log

import androidx.lifecycle.MutableLiveData

import br.com.ralrenor.interactions.data.remote.model.UserResponse
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.domain.usecase.tips.TipsUseCase
import br.com.ralrenor.interactions.mechanism.livedata.Resource
import br.com.ralrenor.interactions.mechanism.singleton.Variables
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

class SplashPresenter(
    private val loginRepository: LoginRepository,
    private val loginUseCase: LoginUseCase,
    private val tipsUseCase: TipsUseCase,
    private val variables: Variables) : BasePresenter() {
    private val TAG = SplashPresenter::class.java.simpleName

    fun isUserLogged(): Boolean {
        return loginRepository.isUserLogged()
    }

    fun isUserAcceptedTerms(): Boolean {
        return loginRepository.isUserAcceptedTerms()
    }

    fun getTermsUrl(): String {
        return loginRepository.getUseTerms()
    }

    fun showEnablePopup() {
        variables.showTurnOnPopup = true
    }

    fun updateInfo() {
        // The four calls run one after another in a single block, so if one throws, the calls
        // after it are skipped and only a log line is written.
        onError(runCoroutine {
            loginUseCase.sendPushToken()
            loginUseCase.sendDeviceInfo()
            tipsUseCase.getTips()
            loginUseCase.getHomeContent()
        }, { error -> Log.e(TAG, error.errorMessage ?: "") })
    }

    val meLiveData: MutableLiveData<Resource<UserResponse>> = MutableLiveData()
    fun getMe() {
        onError(runCoroutine {
            loginUseCase.getMe()?.let {
                // postValue is used because this runs inside the coroutine block, possibly off the
                // main thread.
                meLiveData.postValue(Resource.success(it))
            } ?: meLiveData.postValue(Resource.error())
        }, { error ->
            Log.e(TAG, error.errorMessage ?: "")
            meLiveData.postValue(Resource.error())
        })
    }
}
