/*
 * Backs the profile screen: user reads the logged user from LoginUseCase, and sendProfilePicture
 * uploads a Base64 photo. The upload reports loading, then success with the returned URL or an
 * error, through sendPhotoLiveData for the view to observe.
 */
package br.com.ralrenor.interactions.presentation.home.presenter

import androidx.lifecycle.MutableLiveData

import br.com.ralrenor.interactions.data.remote.model.PhotoRequest
import br.com.ralrenor.interactions.data.remote.model.UserResponse
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.mechanism.livedata.Resource
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

class ProfilePresenter(
    private val loginUseCase: LoginUseCase
) : BasePresenter() {

    /**
     * Read again on every access, so it always reflects the use case's current logged user, which
     * may be null.
     */
    val user: UserResponse?
        get() {
            return loginUseCase.getLoggedUser()
        }

    val sendPhotoLiveData = MutableLiveData<Resource<String>>()

    /**
     * Posts loading first and then one outcome; the trailing block handed to onError posts an
     * error.
     */
    fun sendProfilePicture(base64: String) = onError(runCoroutine {
        sendPhotoLiveData.postValue(Resource.loading())
        val request = PhotoRequest(base64)

        val response =  loginUseCase.sendUserPhoto(request)

        // A null response, a null URL or an empty URL all count as failure; only a non-empty URL
        // reaches success.
        if (response?.url != null && response.url.isNotEmpty()) {
            sendPhotoLiveData.postValue(Resource.success(response.url))
        }

        else {
            sendPhotoLiveData.postValue(Resource.error())
        }

    }) {
        sendPhotoLiveData.postValue(Resource.error())
    }
}
