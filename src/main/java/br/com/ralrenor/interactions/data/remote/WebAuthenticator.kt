/*
 * Decides how OkHttp should retry a request that the server refused, by comparing the token the
 * refused request carried with the one stored in the LoginRepository. If they differ, it retries
 * with the stored token. If they match, it asks the repository for a new token and retries with
 * that. If the refused request was the refresh call itself, it ends the session. Returning null
 * makes OkHttp give up and hand the refusal to the caller. The lock on the instance lets one
 * thread refresh while the others wait, and the token comparison then sends those waiting threads
 * on with the renewed token.
 */
package br.com.ralrenor.interactions.data.remote

import android.content.Intent
import android.util.Log
import br.com.ralrenor.interactions.AppApplication
import br.com.ralrenor.interactions.data.repository.MBLabsException
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.AUTHORIZATION
import br.com.ralrenor.interactions.mechanism.BEARER
import br.com.ralrenor.interactions.mechanism.REFRESHTOKEN_ENDPOINT
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothAPI
import br.com.ralrenor.interactions.presentation.login.view.LoginActivity
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Responsible to renew token and authenticate user.
 */
class WebAuthenticator : Authenticator, KoinComponent {

    /**
     * {@inheritDoc}
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        // Both dependencies are resolved through Koin only on first use, so a branch that never
        // touches the Bluetooth API never looks it up.
        val loginRepository by lazy { get<LoginRepository>() }
        val bluetoothApi by lazy { get<BluetoothAPI>() }

        // get old token: the one the refused request carried
        val authorizationHeader = response.request.header(AUTHORIZATION)?.removePrefix(BEARER) ?: ""

        // A thread that waited for the lock can tell by it whether another thread already renewed
        // the token.
        try {
            // apply lock to prevent getting multiple token at once
            synchronized(this) {
                return when {
                    // the refresh request itself was rejected: end the session
                    response.request.url.toString().contains(REFRESHTOKEN_ENDPOINT) -> {
                        // Logging out clears the stored token, so other requests waiting on the
                        // lock find an empty token and give up.
                        loginRepository.logout()
                        if (bluetoothApi.isRunning()) {
                            bluetoothApi.stop()
                        }
                        // With no application context, the session is still cleared but no login
                        // screen opens.
                        AppApplication.context?.let { context ->
                            val startIntent = LoginActivity.getStartIntent(context)
                            // NEW_TASK is needed to start an activity from a non-activity context,
                            // and CLEAR_TASK drops the existing back stack under the login screen.
                            startIntent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                            context.startActivity(startIntent)
                        }
                        null
                    }
                    else -> {
                        val currentToken = loginRepository.getToken() ?: ""

                        when {
                            // For example, if the request carried "abc" but "xyz" is stored,
                            // another thread already renewed the token, so the request is retried
                            // with "xyz" without refreshing again. An empty stored token means the
                            // user is logged out, so it gives up.
                            authorizationHeader != currentToken -> {
                                if (currentToken.isEmpty()) {
                                    null
                                } else {
                                    getRequest(currentToken, response)
                                }
                            }
                            else -> {
                                // A missing refresh token is passed on as an empty string, and a
                                // null response or token becomes "", which makes this return null.
                                val newToken = loginRepository
                                    .refreshToken(loginRepository.getRefreshToken() ?: "")?.token ?: ""

                                if (newToken.isEmpty()) {
                                    null
                                } else {
                                    getRequest(newToken, response)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            return when (e) {
                is MBLabsException -> {
                    // After a failed refresh, this only reuses a token that another thread already
                    // renewed and never tries a new refresh.
                    val currentToken = loginRepository.getToken() ?: ""
                    when {
                        authorizationHeader != currentToken -> {
                            if (currentToken.isEmpty()) {
                                null
                            } else {
                                getRequest(currentToken, response)
                            }
                        }
                        else -> null
                    }
                }
                else -> {
                    // Any other failure is logged, and the refused response goes back to the
                    // caller.
                    Log.d(TAG, "WebAuthenticator: could not authenticate. Error 401")
                    null
                }
            }
        }
    }

    /**
     * Update request header with new token info.
     */
    private fun getRequest(token: String, response: Response) = response.request
        .newBuilder()
        .removeHeader(AUTHORIZATION)
        .addHeader(AUTHORIZATION, "$BEARER$token")
        .build()

    companion object {
        private val TAG = WebAuthenticator::class.java.simpleName
    }
}
