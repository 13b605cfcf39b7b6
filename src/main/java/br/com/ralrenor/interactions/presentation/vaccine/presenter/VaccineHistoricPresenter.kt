/*
 * Loads the logged user's vaccine list through the login use case inside runCoroutine and
 * publishes it to observers as Resource states on userVaccinesLiveData. Observers get loading
 * first, then either success with the list or an error with a localized message.
 */
package br.com.ralrenor.interactions.presentation.vaccine.presenter

import androidx.lifecycle.MutableLiveData

import br.com.ralrenor.interactions.AppApplication
import br.com.ralrenor.interactions.data.remote.model.UserResponse
import br.com.ralrenor.interactions.data.remote.model.VaccineItem
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.mechanism.livedata.Resource
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

class VaccineHistoricPresenter(private val loginUseCase: LoginUseCase) : BasePresenter() {

    val userVaccinesLiveData = MutableLiveData<Resource<List<VaccineItem>>>()

    fun getUser(): UserResponse? {
       return loginUseCase.getLoggedUser()
    }
    fun getUserVaccines() {

        runCoroutine {
            // postValue rather than setValue lets this state be published from whatever thread
            // runs the coroutine block.
            userVaccinesLiveData.postValue(Resource.loading())

            val vaccineList = loginUseCase.getUserVaccines()

            userVaccinesLiveData.postValue(Resource.success(vaccineList))


        } onError {

            // The message comes from the string resource tied to the error code; if
            // AppApplication.context is null, the error carries a null message.
            userVaccinesLiveData.postValue(Resource.error(AppApplication.context?.getString(it.errorCode.stringCode)))
        }
    }

}
