/*
 * Connects a remote login and content API to a local session store, so the rest of the app deals
 * with one object for both. Each suspend network method builds a request, runs the blocking
 * execute() on Dispatchers.IO and unwraps the reply with performRequest. For tokens, the user and
 * home content, the result is written to the session store before it is returned. The plain
 * methods read or write stored session values, and most of their text comes from the stored user's
 * company translation. getUser fills the user that the login check, the id and the terms getters
 * read, so it should run before them.
 */
package br.com.ralrenor.interactions.data.repository.login

import androidx.lifecycle.MutableLiveData
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.data.model.WorkDay
import br.com.ralrenor.interactions.data.model.WorkDayList
import br.com.ralrenor.interactions.data.remote.datasource.LoginRemoteDataSource
import br.com.ralrenor.interactions.data.remote.model.AcceptedTerms
import br.com.ralrenor.interactions.data.remote.model.BasePaginatedModel
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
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
import br.com.ralrenor.interactions.data.repository.performRequest
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own: every value it returns or keeps lives in sessionDataSource or comes
 * from loginRemoteDataSource.
 */
class LoginRepository(
    private val loginRemoteDataSource: LoginRemoteDataSource,
    private val sessionDataSource: SessionDataSource
) {

    /**
     * Unlike the suspend methods, this one does not switch to Dispatchers.IO, so the request runs
     * on the calling thread. On a non-null reply the new tokens are saved before they are
     * returned, so a following getToken or getRefreshToken reads the refreshed values.
     */
    fun refreshToken(refreshToken: String): TokenResponse? {
        val response =
            loginRemoteDataSource.refreshToken(RefreshTokenRequestWs(refreshToken)).execute()
        val tokenResponse = response.performRequest()
        return if (tokenResponse != null) {
            with(tokenResponse) {
                sessionDataSource.saveToken(this)
            }
            tokenResponse
        } else null
    }

    /**
     * Returns only a Boolean and saves only the token. The user is stored later by getUser, so
     * isUserLogged stays false between a successful login and the first getUser.
     */
    suspend fun login(loginRequestWs: LoginRequestWs) = withContext(Dispatchers.IO) {
        val response = loginRemoteDataSource.login(loginRequestWs).execute()
        val tokenResponse = response.performRequest()
        return@withContext if (tokenResponse != null) {
            sessionDataSource.saveToken(tokenResponse)
            true
        } else false
    }

    suspend fun getUser() = withContext(Dispatchers.IO) {
        val response = loginRemoteDataSource.getUser().execute()
        val userResponse = response.performRequest()
        return@withContext if (userResponse != null) {
            sessionDataSource.saveUser(userResponse)
            // A null mustAcceptTerms leaves the stored flag as it was. For example, true stores
            // "not accepted", which makes isUserAcceptedTerms return false until acceptTerms runs.
            userResponse.mustAcceptTerms?.let { mustAccept ->
                sessionDataSource.setIsUserAcceptedTerms(!mustAccept)
            }
            userResponse
        } else null
    }

    /**
     * Nothing is cached here: the unwrapped result, possibly null, goes straight to the caller.
     */
    suspend fun getUserVaccines() = withContext(Dispatchers.IO) {
        val response = loginRemoteDataSource.getUserVaccines().execute()
        return@withContext response.performRequest()
    }

    suspend fun getCompanies() = withContext(Dispatchers.IO) {
        val response = loginRemoteDataSource.getCompanies().execute()
        // The cast makes a null result from performRequest throw instead of returning an empty
        // list.
        return@withContext response.performRequest() as List<CompanyItem>
    }

    suspend fun sendPushToken(token: String) = withContext(Dispatchers.IO) {
        val pushTokenRequest = PushTokenRequest(token)
        val response = loginRemoteDataSource.sendPushToken(pushTokenRequest).execute()
        // needDefaultErrorMessage = false is passed on the background calls that use it.
        return@withContext response.performRequest(needDefaultErrorMessage = false)
    }

    suspend fun sendDeviceInfo() = withContext(Dispatchers.IO) {
        val response = loginRemoteDataSource.sendDeviceInfo(DeviceInfo()).execute()
        return@withContext response.performRequest(needDefaultErrorMessage = false)
    }

    suspend fun sendServiceStartError(serviceStartError: ServiceStartError) =
        withContext(Dispatchers.IO) {
            val response = loginRemoteDataSource.sendServiceStartError(serviceStartError).execute()
            return@withContext response.performRequest(needDefaultErrorMessage = false)
        }

    suspend fun sendDeviceLog(deviceLogAction: DeviceLogAction) =
        withContext(Dispatchers.IO) {
            val response = loginRemoteDataSource.sendDeviceLog(deviceLogAction).execute()
            return@withContext response.performRequest(needDefaultErrorMessage = false)
        }

    /**
     * The fetched content is stored before it is returned, so getStoredHomeContent can serve it
     * later without a request.
     */
    suspend fun getHomeContent() = withContext(Dispatchers.IO) {
        val response = loginRemoteDataSource.getHomeContent().execute()
        val homeContent = response.performRequest()
        return@withContext if (homeContent != null) {
            sessionDataSource.saveHomeContent(homeContent)
            homeContent
        } else null
    }

    suspend fun acceptTerms() = withContext(Dispatchers.IO) {
        // Both values come from the stored user before the request is sent. With no user or no
        // translation, the date becomes an empty string and the version becomes "0", from the 0
        // fallback in getUseTermsVersion.
        val acceptedTerms =
            AcceptedTerms(getUseTermsUpdatedAt(), getUseTermsVersion().toString())
        val response = loginRemoteDataSource.acceptTerms(acceptedTerms).execute()
        val isAccept = response.performRequest(needDefaultErrorMessage = false)
        // The local flag is set to accepted once the request succeeds; a failed request throws
        // above, and then this line is not reached.
        setIsUserAcceptedTerms(true)
        isAccept
    }

    suspend fun sendFeedback(feedbackRequest: FeedbackRequest) =
        withContext(Dispatchers.IO) {
            val response = loginRemoteDataSource.sendFeedback(feedbackRequest).execute()
            return@withContext response.performRequest(needDefaultErrorMessage = false)
        }

    /**
     * As in getCompanies, a null result makes this cast throw instead of returning null. The
     * PhotoResponse it yields is the input that updateUserPhoto expects, so the two are called in
     * that order.
     */
    suspend fun sendPhoto(profilePhoto: PhotoRequest) = withContext(Dispatchers.IO) {
        val response = loginRemoteDataSource.sendPhoto(profilePhoto).execute()
        return@withContext response.performRequest() as PhotoResponse
    }

    /**
     * On success the returned user replaces the stored one, so getLoggedUser and the company
     * getters see the updated photo at once.
     */
    suspend fun updateUserPhoto(profilePhoto: PhotoResponse, userId: String) =
        withContext(Dispatchers.IO) {
            val response = loginRemoteDataSource.updateUserPhoto(profilePhoto, userId).execute()
            val userResponse = response.performRequest()
            return@withContext if (userResponse != null) {
                sessionDataSource.saveUser(userResponse)
                true
            } else false
        }

    /**
     * A null result makes this cast throw, as in getCompanies. Because generic arguments are
     * erased at runtime, only the BasePaginatedModel type itself is checked here, not its
     * NewsRowResponse rows.
     */
    suspend fun getNews(page: Int) = withContext(Dispatchers.IO) {
        val response = loginRemoteDataSource.getNews(page).execute()
        return@withContext response.performRequest() as BasePaginatedModel<NewsRowResponse>
    }

    fun getToken(): String? = sessionDataSource.getToken()

    fun getRefreshToken(): String? = sessionDataSource.getRefreshToken()

    fun logout() = sessionDataSource.logout()

    /**
     * Logged-in status depends on a stored user, not on a stored token.
     */
    fun isUserLogged(): Boolean = sessionDataSource.getUser() != null

    /**
     * Returns an empty string, not null, when there is no stored user or the user has no name.
     */
    fun getUserName(): String = sessionDataSource.getUser()?.name.orEmpty()

    fun getLoggedUser() = sessionDataSource.getUser()

    fun getPushToken() = sessionDataSource.getPushToken()

    fun saveLastSyncDate(date: Date) = sessionDataSource.saveLastSyncDate(date)

    fun getLastSyncDate(): Date? = sessionDataSource.getLastSyncDate()

    /**
     * Hands out the session store's MutableLiveData itself, so anything a caller posts to it
     * reaches every observer of the last sync date.
     */
    fun getLastSyncDateLiveData(): MutableLiveData<Date> = sessionDataSource.lastSyncLiveData

    fun saveLastForcedSyncDate(date: Date) = sessionDataSource.saveLastForcedSyncDate(date)

    fun getLastForcedSyncDate(): Date? = sessionDataSource.getLastForcedSyncDate()

    fun getLastForcedSyncDateLiveData(): MutableLiveData<Date> =
        sessionDataSource.lastForcedSyncData

    /**
     * These translation getters walk user, then company, then translation. A missing link at any
     * step gives an empty string, or 0 for the version.
     */
    fun getUseTerms(): String =
        sessionDataSource.getUser()?.company?.translation?.termsOfUseUrl.orEmpty()

    fun getUseTermsUpdatedAt(): String =
        sessionDataSource.getUser()?.company?.translation?.updatedAt.orEmpty()

    fun getUseTermsVersion() =
        sessionDataSource.getUser()?.company?.translation?.termsOfUseVersion ?: 0

    fun toggleToastEnabled() = sessionDataSource.toggleToastEnabled()

    fun isToastEnabled() = sessionDataSource.isToastEnabled()

    fun getUserId(): String = sessionDataSource.getUser()?.id.orEmpty()

    fun setIsUserAcceptedTerms(accepted: Boolean) =
        sessionDataSource.setIsUserAcceptedTerms(accepted)

    fun isUserAcceptedTerms(): Boolean = sessionDataSource.isUserAcceptedTerms()

    /**
     * Unlike the text getters, this returns null rather than an empty string when the user,
     * company or logo is missing.
     */
    fun getCompanyLogo(): String? = sessionDataSource.getUser()?.company?.logoUrl

    fun getHomeText(): String =
        sessionDataSource.getUser()?.company?.translation?.appHomeText.orEmpty()

    /**
     * Both dialog getters keep null when the title or content is missing.
     */
    fun getCovidDialogTitle(): String? =
        sessionDataSource.getUser()?.company?.translation?.covidPopupTitle

    fun getCovidDialogMessage(): String? =
        sessionDataSource.getUser()?.company?.translation?.covidPopupContent

    fun getSyncCount() = sessionDataSource.getSyncCount()

    fun addSyncCount(count: Int) = sessionDataSource.addSyncCount(count)

    fun saveStartServiceControlDate(date: Date) =
        sessionDataSource.saveStartServiceControlDate(date)

    fun getStartServiceControlDate(): Date? = sessionDataSource.getStartServiceControlDate()

    fun clearStartServiceControl() = sessionDataSource.clearStartServiceControl()

    /**
     * Reads a List<WorkDay>, while saveWorkDayList takes the WorkDayList wrapper.
     */
    fun getWorkDayList(): List<WorkDay> = sessionDataSource.getWorkDayList()

    fun saveWorkDayList(workDayList: WorkDayList) = sessionDataSource.saveWorkDayList(workDayList)

    fun getStoredHomeContent(): HomeContent? = sessionDataSource.getHomeContent()

    fun setUserAlreadyRate() = sessionDataSource.setUserAlreadyRate()

    /**
     * Inverts the stored flag, so the dialog is offered until setUserAlreadyRate has been called
     * once.
     */
    fun isToShowRateDialog(): Boolean = !sessionDataSource.isUserAlreadyRate()

    fun getHomeContentLiveData() = sessionDataSource.homeContentLiveData

    fun saveHomeContent(homeContent: HomeContent) = sessionDataSource.saveHomeContent(homeContent)

    /**
     * Hands the whole list to the session store in one call.
     */
    fun saveBluetoothEvent(bluetoothEvents: List<BluetoothEvent>) =
        sessionDataSource.saveBluetoothEvent(bluetoothEvents)

    fun getBluetoothEventList() = sessionDataSource.getBluetoothEventList()

    fun clearBluetoothEventList() = sessionDataSource.clearBluetoothEventList()

    fun getBluetoothEventsLiveData() = sessionDataSource.bluetoothEventsLiveData

    fun setSoundAlertEnabled(enabled: Boolean) = sessionDataSource.setSoundAlertEnabled(enabled)

    fun isSoundAlertEnabled() = sessionDataSource.isSoundAlertEnabled()

    fun getReleaseNotes() = sessionDataSource.getReleaseNotes()

    fun setDialogShown() = sessionDataSource.setDialogShown()

    /**
     * Pairs with setDialogShown: the value it returns is read from the session store.
     */
    fun isDialogShownBefore() = sessionDataSource.isDialogShownBefore()
}
