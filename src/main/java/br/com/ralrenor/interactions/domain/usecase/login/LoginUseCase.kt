package br.com.ralrenor.interactions.domain.usecase.login

import br.com.ralrenor.interactions.data.remote.model.GrantType
import br.com.ralrenor.interactions.data.remote.model.LoginRequestWs
import br.com.ralrenor.interactions.data.remote.model.Notification
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.data.repository.tips.TipsRepository
import br.com.ralrenor.interactions.domain.usecase.base.runSuspend
import br.com.ralrenor.interactions.mechanism.extensions.toDateBirthday
import kotlinx.coroutines.coroutineScope

class LoginUseCase {

    private val loginRepository: LoginRepository = LoginRepository()
    private val tipsRepository: TipsRepository = TipsRepository()
    val news: MutableList<Notification> = mutableListOf()
    val pagination: Pagination = Pagination()

    suspend fun getMe() = coroutineScope {
        runSuspend {
            loginRepository.getUser()
        }
    }

    suspend fun getNews() = coroutineScope {
        runSuspend {
            val nextPage = pagination.nextPage
            if (nextPage < 0) return@runSuspend news

            val newsModel = loginRepository.getNews(nextPage)
            news.addAll(newsModel.rows?.map { notification ->
                notification.notification ?: Notification()
            } ?: emptyList())
            pagination.updateCount(newsModel.count)

            return@runSuspend news
        }
    }

    suspend fun getUserVaccines() = coroutineScope {
        runSuspend {
            loginRepository.getUserVaccines()
        }
    }

    suspend fun login(login: String, birthday: String, grantType: GrantType, company: String) = coroutineScope {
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
                sendPushToken()

                tipsRepository.getTipsRemote()

                // Load home contents
                getHomeContent()

                return@runSuspend loginRepository.getUser()
            }

            return@runSuspend null
        }
    }
}
