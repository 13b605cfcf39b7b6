package br.com.ralrenor.interactions.data.remote

import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.mechanism.ACCEPT_LANGUAGE
import br.com.ralrenor.interactions.mechanism.APPLICATION_JSON
import br.com.ralrenor.interactions.mechanism.APP_VERSION
import br.com.ralrenor.interactions.mechanism.AUTHORIZATION
import br.com.ralrenor.interactions.mechanism.AppUtils
import br.com.ralrenor.interactions.mechanism.BEARER
import br.com.ralrenor.interactions.mechanism.CONTENT_TYPE
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Provide a Retrofit web service acess.
 */
class WebServiceClient constructor(
    private val sessionDataSource: SessionDataSource
) {
    /**
     * The base URL ends with a slash so Retrofit resolves relative paths such as "auth/refresh"
     * under "api/". The JVM system property "interactions.api.url" replaces it (e.g. a local
     * backend for runs and tests).
     */
    var webService: WebService = createDefaultWebService(BASE_URL)

    /**
     * Create a default WebService.
     *
     * @param uri the base API endpoint.
     * @param gson optional converter.
     * @param timeout the webservice connection timeout.
     */
    private fun createDefaultWebService(uri: String,
                                        gson: Gson = getGson(),
                                        timeout: Long = TIMEOUT
    ): WebService = createRetrofitAccess(uri, timeout, object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val requestBuilder = original.newBuilder()

            // The header is added only for a non-empty token, so an empty string never becomes
            // "Bearer ".
            sessionDataSource.getToken()?.apply {
                if (isNotEmpty()) {
                    requestBuilder.addHeader(AUTHORIZATION, "$BEARER$this")
                }
            }

            // Request customization: add request headers
            requestBuilder.addHeader(CONTENT_TYPE, APPLICATION_JSON)
            // Sent on every request, including the login and refresh calls made through this same
            // client.
            requestBuilder.addHeader(APP_VERSION, "1.3.2")
            requestBuilder.addHeader(ACCEPT_LANGUAGE, AppUtils.getLocale())

            val request = requestBuilder.build()
            return chain.proceed(request)
        }

    }, gson).create(WebService::class.java)

    /**
     * Create a Retrofit builder for the WebService.
     */
    private fun createRetrofitAccess(
        uri: String,
        timeout: Long,
        requestInterceptor: Interceptor,
        gson: Gson = getGson()): Retrofit {
        return Retrofit.Builder()
            .baseUrl(uri)
            .client(setupInterceptors(requestInterceptor, timeout).build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    /**
     * Log and set webService request timeout
     */
    private fun setupInterceptors(requestInterceptor: Interceptor, timeout: Long): OkHttpClient.Builder {
        // The interceptor adds the header, and the authenticator runs only after a 401 response,
        // replacing the header it was given.
        val httpClient = OkHttpClient.Builder()

        val loggingInterceptor = HttpLoggingInterceptor()
        // Level NONE keeps the logging interceptor attached but writes nothing, so bodies and
        // tokens stay out of logs.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        httpClient.addInterceptor(loggingInterceptor)

        httpClient.addInterceptor(requestInterceptor)
        // A new WebAuthenticator per client means its synchronized lock is shared only by requests
        // from this client.
        httpClient.authenticator(WebAuthenticator())

        // Added as a network interceptor so Stetho sees the final request including headers set by
        // the application interceptors.
        httpClient.addNetworkInterceptor(StethoInterceptor())

        // TIMEOUT is in milliseconds: 30000 gives 30 seconds for connecting and the same for each
        // read.
        httpClient.connectTimeout(timeout, TimeUnit.MILLISECONDS)
        httpClient.readTimeout(timeout, TimeUnit.MILLISECONDS)
        return httpClient
    }

    /**
     * Default Gson configuration.
     */
    private fun getGson(): Gson = GsonBuilder()
            .setDateFormat(DATE_FORMAT)
            .create()

    companion object {
        private const val TIMEOUT = 30000L
        private val BASE_URL: String =
            System.getProperty("interactions.api.url") ?: "https://api.backend.example/api/"
        // Dates are sent and parsed in this pattern with no zone, so both sides must agree on the
        // time zone.
        private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
    }
}
