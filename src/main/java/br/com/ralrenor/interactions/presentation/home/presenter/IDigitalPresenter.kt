/*
 * Loads news notifications through LoginUseCase and publishes each fetch on newsLiveData as a
 * Resource: loading first, then success with the list, or an error with a localized message.
 * Pagination state and the fetched news are read back from LoginUseCase.
 */
package br.com.ralrenor.interactions.presentation.home.presenter

import androidx.lifecycle.MutableLiveData

import br.com.ralrenor.interactions.AppApplication
import br.com.ralrenor.interactions.data.remote.model.Notification
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.mechanism.livedata.Resource
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

class IDigitalPresenter(private val loginUseCase: LoginUseCase) : BasePresenter() {

    val newsLiveData = MutableLiveData<Resource<List<Notification>>>()

    fun getUser() = loginUseCase.getLoggedUser()

    fun getFetchedNews() = loginUseCase.news

    fun isLastPage() = loginUseCase.pagination.isLastPage()

    fun getNews() {
        runCoroutine {
            newsLiveData.postValue(Resource.loading())
            val news = loginUseCase.getNews()
            newsLiveData.postValue(Resource.success(news))
        }.onError {
            // The message comes from the error code's string resource, and it is null when the
            // application context is null.
            newsLiveData.postValue(Resource.error(AppApplication.context?.getString(it.errorCode.stringCode)))
        }
    }

    fun resetPagination() = loginUseCase.resetPagination()
}
