package br.com.ralrenor.interactions.data.remote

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
import br.com.ralrenor.interactions.data.remote.model.TipResponse
import br.com.ralrenor.interactions.data.remote.model.TokenResponse
import br.com.ralrenor.interactions.data.remote.model.UserResponse
import br.com.ralrenor.interactions.data.remote.model.VaccineItem
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Provide service access to the server side.
 */
interface WebService {

    /**
     * Perform a login to return a user token.
     */
    @POST("auth")
    fun login(
            @Body loginRequest: LoginRequestWs): Call<TokenResponse>

    /**
     * Try to refresh a user token.
     */
    @POST("auth/refresh")
    fun refreshToken(@Body refreshToken: RefreshTokenRequestWs): Call<TokenResponse>

    /**
     * Get more information about the user.
     */
    @GET("auth/me")
    fun getUser(): Call<UserResponse>

    /**
     * Get the tip content
     */
    @GET("tip")
    fun getTips(): Call<TipResponse>

    /**
     * Get the home content
     */
    @GET("home")
    fun getHomeContent(): Call<HomeContent>

    /**
     * Get the news content
     */
    @GET("user/notifications")
    fun getNews(@Query("pageSize") pageSize: Int = BasePaginatedModel.LIMIT,
                @Query("offset") page: Int,
                @Query("orderBy") orderBy: String = "createdAt",
                @Query("desc") desc: Boolean = true): Call<BasePaginatedModel<NewsRowResponse>>

    /**
     * Get the vaccines from user
     */
    @GET("user-vaccine/mine")
    fun getUserVaccines(): Call<List<VaccineItem>>

    /**
     * Get the companies
     */
    @GET("company/selectives")
    fun getCompanies(): Call<List<CompanyItem>>

    /**
     * Send a vaccine
     */
    @POST("user-vaccine")
    fun sendVaccine(@Body currentVaccine: VaccineItem): Call<Unit>

    /**
     * Send an event list
     */
    @POST("user-near-by")
    fun sendEvents(@Body eventsWs: List<BluetoothEvent>): Call<Unit>

    /**
     * Send a device log action
     */
    @POST("user-device-log")
    fun sendDeviceLog(@Body deviceLogAction: DeviceLogAction): Call<Unit>

    /**
     * Send a list of device log action
     */
    @POST("user-device-log")
    fun sendDeviceLogList(@Body deviceLogActionList: List<DeviceLogAction>): Call<Unit>

    /**
     * Send a device info
     */
    @POST("user/device-info")
    fun sendDeviceInfo(@Body deviceInfo: DeviceInfo): Call<Unit>

    /**
     * Send a service start error
     */
    @POST("scan-error")
    fun sendServiceStartError(@Body serviceStartError: ServiceStartError): Call<Unit>

    /**
     * Send a user feedback
     */
    @POST("user-feedback")
    fun sendFeedback(@Body feedbackRequest: FeedbackRequest): Call<Unit>

    /**
     * Send a push token
     */
    @PUT("user/change-push-token")
    fun sendPushToken(@Body pushTokenRequest: PushTokenRequest): Call<Unit>

    /**
     * Send a user terms accepted
     */
    @PUT("user/terms-accepted")
    fun acceptTerms(@Body terms: AcceptedTerms): Call<Unit>

    /**
     * Send a user photo
     */
    @POST("utils/base-64")
    fun sendPhoto(@Body profilePhoto: PhotoRequest): Call<PhotoResponse>

    /**
     * Update the user photo
     */
    @PUT("user/{user_id}")
    fun updateUserPhoto(@Body profilePhoto: PhotoResponse,
                    @Path(value = "user_id") userId: String): Call<UserResponse>
}
