/*
 * Shows the result of accepting the terms to whoever observes acceptTermsLiveData. acceptTerms
 * calls the login use case inside the base presenter's coroutine helper, then posts loading,
 * success or an error message.
 */
package br.com.ralrenor.interactions.presentation.login.presenter

import androidx.lifecycle.MutableLiveData

import br.com.ralrenor.interactions.AppApplication
import br.com.ralrenor.interactions.data.repository.MBLabsException
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.mechanism.livedata.Resource
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

class TermsPresenter(
        private val loginUseCase: LoginUseCase
) : BasePresenter() {

    val acceptTermsLiveData = MutableLiveData<Resource<Boolean>>()

    fun acceptTerms() {
        runCoroutine {
            // LiveData.postValue delivers on the main thread, and posts that arrive in quick
            // succession can merge. An observer may then see only the success, not the loading
            // state before it.
            acceptTermsLiveData.postValue(Resource.loading())
            val accepted = loginUseCase.acceptTerms()
            acceptTermsLiveData.postValue(Resource.success(accepted))
        } onError { it: MBLabsException ->
            acceptTermsLiveData.postValue(Resource.error(AppApplication.context?.getString(it.errorCode.stringCode)))
        }
    }

}
