/*
 * Uploads a base64 vaccine photo and registers a vaccine, each through the vaccine use case inside
 * runCoroutine. Each action reports on its own LiveData: loading first, then success or an error
 * with no message.
 */
package br.com.ralrenor.interactions.presentation.vaccine.presenter

import androidx.lifecycle.MutableLiveData

import br.com.ralrenor.interactions.data.remote.model.PhotoRequest
import br.com.ralrenor.interactions.data.remote.model.VaccineItem
import br.com.ralrenor.interactions.domain.usecase.vaccine.VaccineUseCase
import br.com.ralrenor.interactions.mechanism.livedata.Resource
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

class VaccineNewRegisterPresenter(private val vaccineUseCase: VaccineUseCase) : BasePresenter() {

    val sendPhotoLiveData = MutableLiveData<Resource<String>>()
    /**
     * Carries only the state of a registration, with no payload on success.
     */
    val sendVaccineLiveData = MutableLiveData<Resource<String>>()

    fun sendVaccinePhoto(base64: String) {
        runCoroutine {
            sendPhotoLiveData.postValue(Resource.loading())

            val vaccineImage = vaccineUseCase.sendVaccinePhoto(PhotoRequest(base64))

            // A null response, a missing url or an empty url counts as failure, so success is only
            // posted with a non-empty url.
            if (vaccineImage?.url != null && vaccineImage.url.isNotEmpty()) {
                sendPhotoLiveData.postValue(Resource.success(vaccineImage.url))
            } else {
                sendPhotoLiveData.postValue(Resource.error())
            }

        } onError {
            // A thrown failure posts the same bare error as an empty url, so observers cannot tell
            // the two apart.
            sendPhotoLiveData.postValue(Resource.error())
        }

    }
    fun sendVaccine(currentVaccine: VaccineItem){
        runCoroutine {
            sendVaccineLiveData.postValue(Resource.loading())

            // Success is posted only if this call returns without throwing, and any value it
            // returns is not used.
            vaccineUseCase.sendVaccine(currentVaccine)

          sendVaccineLiveData.postValue(Resource.success())


        } onError {
            sendVaccineLiveData.postValue(Resource.error())
        }
    }

}
