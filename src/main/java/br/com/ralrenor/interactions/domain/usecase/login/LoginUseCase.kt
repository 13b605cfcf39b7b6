/*
 * Gives callers suspending entry points for login, the current user, paged news, vaccines,
 * companies, home content and device, feedback and photo reporting, delegating the work to
 * LoginRepository and TipsRepository. News pages build up across calls in the shared `news` list,
 * while `pagination` picks the next page to fetch; resetPagination starts the sequence over. A
 * successful login chains several steps in order: push token, remote tips, home content, then a
 * fresh user fetch. The reporting calls hand a separate block object, built with this use case, to
 * withContext so it runs on Dispatchers.IO.
 */
package br.com.ralrenor.interactions.domain.usecase.login

import android.content.Context

import br.com.ralrenor.interactions.data.remote.model.DeviceLogAction
import br.com.ralrenor.interactions.data.remote.model.FeedbackRequest
import br.com.ralrenor.interactions.data.remote.model.GrantType
import br.com.ralrenor.interactions.data.remote.model.LoginRequestWs
import br.com.ralrenor.interactions.data.remote.model.Notification
import br.com.ralrenor.interactions.data.remote.model.Pagination
import br.com.ralrenor.interactions.data.remote.model.PhotoRequest
import br.com.ralrenor.interactions.data.remote.model.UserResponse
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.data.repository.tips.TipsRepository
import br.com.ralrenor.interactions.domain.usecase.base.runSuspend
import br.com.ralrenor.interactions.mechanism.extensions.toDateBirthday
import br.com.ralrenor.interactions.mechanism.utils.WorkHourUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class LoginUseCase(
        internal val loginRepository: LoginRepository,
        internal val tipsRepository: TipsRepository,
        internal val context: Context,
        internal val workHourUtil: WorkHourUtil
) {

    /**
     * Shared by getNews and resetPagination. Resetting assigns a new list rather than clearing
     * this one, so a list returned earlier keeps its old items.
     */
    var news: MutableList<Notification> = mutableListOf()
    val pagination: Pagination = Pagination()

    fun getLoggedUser(): UserResponse? = loginRepository.getLoggedUser()

    suspend fun getMe() = coroutineScope {
        runSuspend {
            loginRepository.getUser()
        }
    }

    suspend fun getNews() = coroutineScope {
        runSuspend {
            val nextPage = pagination.getNextPage()
            // A negative page number means no page is left to load, so the list built so far is
            // returned without a repository call.
            if (nextPage < 0) return@runSuspend news

            val newsModel = loginRepository.getNews(nextPage)
            // A row with no notification becomes a default Notification, so each row adds one
            // item. Null rows add nothing.
            news.addAll(newsModel.rows?.map { row ->
                row.notification ?: Notification()
            } ?: emptyList())
            // The total count from the response goes to pagination, which uses it to work out
            // later pages.
            pagination.updateCount(newsModel.count.toDouble())

            return@runSuspend news
        }
    }

    suspend fun getUserVaccines() = coroutineScope {
        runSuspend {
            loginRepository.getUserVaccines()
        }
    }

    /**
     * Returns the fetched user only when the repository login returns true, and null otherwise.
     */
    suspend fun login(login: String, birthday: String, grantType: GrantType, company: String?) = coroutineScope {
        runSuspend {
            if (loginRepository.login(
                    LoginRequestWs(
                        login,
                        birthday.toDateBirthday(),
                        grantType.value,
                        company
                    )
                )
            ) {
                // These steps run one after another, and the user is read only after home content
                // has loaded.
                sendPushToken()

                tipsRepository.getTipsRemote()

                // Load home contents
                getHomeContent()

                return@runSuspend loginRepository.getUser()
            }

            return@runSuspend null
        }
    }

    suspend fun sendPushToken() {
        withContext(Dispatchers.IO, SendPushTokenBlock(this))
    }

    suspend fun sendDeviceInfo() = withContext(Dispatchers.IO, SendDeviceInfoBlock(this))

    suspend fun sendServiceStartError() = withContext(Dispatchers.IO, SendServiceStartErrorBlock(this))

    suspend fun sendDeviceLog(deviceLogAction: DeviceLogAction) =
            withContext(Dispatchers.IO, SendDeviceLogBlock(this, deviceLogAction))

    suspend fun getCompanies() = withContext(Dispatchers.IO) {
        runSuspend {
            loginRepository.getCompanies()
        }
    }

    suspend fun getHomeContent() = withContext(Dispatchers.IO) {
        runSuspend {
            // Work hours are refreshed only when home content is not null.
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
            withContext(Dispatchers.IO, SendFeedbackBlock(this, feedback))

    suspend fun sendUserPhoto(profilePhotoRequest: PhotoRequest) =
            withContext(Dispatchers.IO, SendUserPhotoBlock(this, profilePhotoRequest))

    fun resetPagination() {
        news = mutableListOf()
        pagination.resetPagination()
    }
}
