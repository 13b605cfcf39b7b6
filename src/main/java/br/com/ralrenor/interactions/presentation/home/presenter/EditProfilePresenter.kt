/*
 * Sends a feedback request through LoginUseCase and reports progress on sendFeedbackLiveData. It
 * posts a loading Resource first, then a success wrapping the use case's Boolean result. If
 * runCoroutine routes a failure to onError, it posts an error Resource with no message instead.
 */
package br.com.ralrenor.interactions.presentation.home.presenter

import androidx.lifecycle.MutableLiveData

import br.com.ralrenor.interactions.data.remote.model.FeedbackRequest
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.mechanism.livedata.Resource
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

class EditProfilePresenter(private val loginUseCase: LoginUseCase) : BasePresenter() {

    val sendFeedbackLiveData = MutableLiveData<Resource<Boolean>>()

    fun sendFeedback(feedback: FeedbackRequest) {
        runCoroutine {
            sendFeedbackLiveData.postValue(Resource.loading())

            sendFeedbackLiveData.postValue(Resource.success(loginUseCase.sendFeedback(feedback)))
        } onError {
            sendFeedbackLiveData.postValue(Resource.error())
        }
    }
}
