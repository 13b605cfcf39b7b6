/*
 * Drives the login screen: it loads the company list, turns the chosen company name into an id,
 * performs the login and publishes each stage as a Resource through LiveData. getCompanies has to
 * succeed before login, because login looks the company up in the current value of
 * companiesLiveData. After a successful login, a second background call sends device info, and its
 * outcome is not published.
 */
package br.com.ralrenor.interactions.presentation.login.presenter

import androidx.lifecycle.MutableLiveData
import br.com.ralrenor.interactions.AppApplication
import br.com.ralrenor.interactions.data.remote.model.CompanyItem
import br.com.ralrenor.interactions.data.remote.model.GrantType
import br.com.ralrenor.interactions.data.remote.model.UserResponse
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.mechanism.livedata.Resource
import br.com.ralrenor.interactions.mechanism.validators.Fields
import br.com.ralrenor.interactions.mechanism.validators.validateLoginFields
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

class LoginPresenter(private val loginUseCase: LoginUseCase) : BasePresenter() {
    val loginLiveData = MutableLiveData<Resource<UserResponse>>()
    val companiesLiveData = MutableLiveData<Resource<List<CompanyItem>>>()

    /**
     * Only login and birthday reach validateLoginFields, and the result pairs a Fields value,
     * which may be null, with an Int.
     */
    fun validateFields(login: String, birthday: String, company: String): Pair<Fields?, Int> {
        return validateLoginFields(
            login = login,
            date = birthday
        )
    }

    fun login(company: String, login: String, birth: String) {
        runCoroutine {
            loginLiveData.postValue(Resource.loading())
            val userResponse =
                loginUseCase.login(
                    login,
                    birth,
                    GrantType.LOGIN,
                    companiesLiveData.value?.data?.find { it.name == company }?.id
                )
            userResponse?.let {
                loginLiveData.postValue(Resource.success(it))
                sendDeviceInfo()
            } ?: loginLiveData.postValue(Resource.error())
        } onError {
            // The message comes from the error's string resource. If AppApplication.context is
            // null, the error carries a null message.
            loginLiveData.postValue(
                Resource.error(
                    AppApplication.context?.getString(
                        it.errorCode.stringCode
                    )
                )
            )
        }
    }

    private fun sendDeviceInfo() {
        // Runs as its own coroutine after the success is posted, so its errors never change
        // loginLiveData.
        runCoroutine {
            loginUseCase.sendDeviceInfo()
        } onError {
            // failures are ignored
        }
    }

    fun getCompanies() {
        runCoroutine {
            companiesLiveData.postValue(Resource.loading())
            val companyItems = loginUseCase.getCompanies()
            companiesLiveData.postValue(Resource.success(companyItems))
        } onError {
            companiesLiveData.postValue(
                Resource.error(
                    AppApplication.context?.getString(
                        it.errorCode.stringCode
                    )
                )
            )
        }
    }
}
