/*
 * Exposes WebService's login, token, user, vaccine, company, home, news and upload requests as
 * one-line delegations, each returning a Retrofit Call that has not been sent. No state is kept
 * beyond the shared WebService, so sending, retrying and threading are left to the caller through
 * execute or enqueue. The photo methods chain by type: updateUserPhoto takes the PhotoResponse
 * that sendPhoto yields, together with the user id.
 */
package br.com.ralrenor.interactions.data.remote.datasource

import br.com.ralrenor.interactions.data.remote.WebService
import br.com.ralrenor.interactions.data.remote.model.AcceptedTerms
import br.com.ralrenor.interactions.data.remote.model.BasePaginatedModel
import br.com.ralrenor.interactions.data.remote.model.CompanyItem
import br.com.ralrenor.interactions.data.remote.model.DeviceInfo
import br.com.ralrenor.interactions.data.remote.model.DeviceLogAction
import br.com.ralrenor.interactions.data.remote.model.FeedbackRequest
import br.com.ralrenor.interactions.data.remote.model.HomeContent
import br.com.ralrenor.interactions.data.remote.model.LoginRequestWs
import br.com.ralrenor.interactions.data.remote.model.NewsRowResponse
import br.com.ralrenor.interactions.data.remote.model.PhotoRequest
import br.com.ralrenor.interactions.data.remote.model.PhotoResponse
import br.com.ralrenor.interactions.data.remote.model.PushTokenRequest
import br.com.ralrenor.interactions.data.remote.model.RefreshTokenRequestWs
import br.com.ralrenor.interactions.data.remote.model.ServiceStartError
import br.com.ralrenor.interactions.data.remote.model.TokenResponse
import br.com.ralrenor.interactions.data.remote.model.UserResponse
import br.com.ralrenor.interactions.data.remote.model.VaccineItem
import retrofit2.Call

class LoginRemoteDataSource(private val webService: WebService) {

    /**
     * login and refreshToken both yield a TokenResponse, so one piece of caller code can handle a
     * fresh sign-in and a renewed session alike.
     */
    fun login(loginRequest: LoginRequestWs): Call<TokenResponse> =
        webService.login(loginRequest)

    fun refreshToken(refreshTokenRequestWs: RefreshTokenRequestWs): Call<TokenResponse> =
        webService.refreshToken(refreshTokenRequestWs)

    fun getUser(): Call<UserResponse> =
        webService.getUser()

    fun getUserVaccines(): Call<List<VaccineItem>> =
        webService.getUserVaccines()

    fun getCompanies(): Call<List<CompanyItem>> =
        webService.getCompanies()

    fun sendPushToken(pushTokenRequest: PushTokenRequest): Call<Unit> =
        webService.sendPushToken(pushTokenRequest)

    fun sendDeviceInfo(deviceInfo: DeviceInfo): Call<Unit> =
        webService.sendDeviceInfo(deviceInfo)

    fun sendServiceStartError(serviceStartError: ServiceStartError): Call<Unit> =
        webService.sendServiceStartError(serviceStartError)

    /**
     * Sends a single DeviceLogAction, while EventsRemoteDataSource.sendDeviceLogList sends a list
     * of them through a separate WebService method.
     */
    fun sendDeviceLog(deviceLogAction: DeviceLogAction): Call<Unit> =
        webService.sendDeviceLog(deviceLogAction)

    fun getHomeContent(): Call<HomeContent> =
        webService.getHomeContent()

    /**
     * Both AcceptedTerms fields default to null, so a default-built instance carries no terms
     * values.
     */
    fun acceptTerms(terms: AcceptedTerms): Call<Unit> =
        webService.acceptTerms(terms)

    fun sendFeedback(feedbackRequest: FeedbackRequest): Call<Unit> =
        webService.sendFeedback(feedbackRequest)

    fun sendPhoto(profilePhoto: PhotoRequest): Call<PhotoResponse> =
        webService.sendPhoto(profilePhoto)

    /**
     * userId is passed on as a plain String with no check here, so an empty or wrong id reaches
     * WebService unchanged.
     */
    fun updateUserPhoto(profilePhoto: PhotoResponse, userId: String): Call<UserResponse> =
        webService.updateUserPhoto(profilePhoto, userId)

    // Only the page is given; the other request parameters keep their defaults
    fun getNews(page: Int): Call<BasePaginatedModel<NewsRowResponse>> =
        webService.getNews(page = page)
}
