package br.com.ralrenor.interactions.domain.usecase.login

import android.content.Context

import br.com.ralrenor.interactions.data.remote.model.DeviceLogAction
import br.com.ralrenor.interactions.data.remote.model.FeedbackRequest
import br.com.ralrenor.interactions.data.remote.model.GrantType
import br.com.ralrenor.interactions.data.remote.model.Notification
import br.com.ralrenor.interactions.data.remote.model.Pagination
import br.com.ralrenor.interactions.data.remote.model.PhotoRequest
import br.com.ralrenor.interactions.data.remote.model.UserResponse
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.data.repository.tips.TipsRepository
import br.com.ralrenor.interactions.domain.usecase.base.runSuspend
import br.com.ralrenor.interactions.mechanism.utils.WorkHourUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginUseCase(
        internal val loginRepository: LoginRepository,
        internal val tipsRepository: TipsRepository,
        internal val context: Context,
        internal val workHourUtil: WorkHourUtil
) {

    val pagination = Pagination()
    var news = mutableListOf<Notification>()

    fun getLoggedUser(): UserResponse? = loginRepository.getLoggedUser()

    suspend fun login(token: String? = null, birthday: String, grantType: GrantType = GrantType.LOGIN, company: String? = null): UserResponse? {
        return withContext(Dispatchers.IO, LoginUseCaseLoginClosure2(this, token, birthday, grantType, company))
    }

    suspend fun sendPushToken() {
        withContext(Dispatchers.IO, LoginUseCaseSendPushTokenClosure2(this))
    }

    suspend fun sendDeviceInfo() = withContext(Dispatchers.IO, LoginUseCaseSendDeviceInfoClosure2(this))

    suspend fun sendServiceStartError() = withContext(Dispatchers.IO, LoginUseCaseSendServiceStartErrorClosure2(this))

    suspend fun sendDeviceLog(deviceLogAction: DeviceLogAction) =
            withContext(Dispatchers.IO, LoginUseCaseSendDeviceLogClosure2(this, deviceLogAction))

    suspend fun getCompanies() = withContext(Dispatchers.IO) {
        runSuspend {
            loginRepository.getCompanies()
        }
    }

    suspend fun getMe() = withContext(Dispatchers.IO, LoginUseCaseGetMeClosure2(this))

    suspend fun getUserVaccines() = withContext(Dispatchers.IO, LoginUseCaseGetUserVaccinesClosure2(this))

    suspend fun getHomeContent() = withContext(Dispatchers.IO) {
        runSuspend {
            loginRepository.getHomeContent()?.also {
                workHourUtil.refreshWorkHours()
            }
        }
    }

    suspend fun acceptTerms(): Boolean = withContext(Dispatchers.IO) {
        runSuspend {
            loginRepository.acceptTerms()
        }
    }

    suspend fun sendFeedback(feedback: FeedbackRequest) =
            withContext(Dispatchers.IO, LoginUseCaseSendFeedbackClosure2(this, feedback))

    suspend fun sendUserPhoto(profilePhotoRequest: PhotoRequest) =
            withContext(Dispatchers.IO, LoginUseCaseSendUserPhotoClosure2(this, profilePhotoRequest))

    suspend fun getNews() = withContext(Dispatchers.IO, LoginUseCaseGetNewsClosure2(this))

    fun resetPagination() {
        news = mutableListOf()
        pagination.resetPagination()
    }
}
