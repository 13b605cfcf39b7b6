package br.com.ralrenor.interactions.data.repository

import br.com.ralrenor.interactions.AppApplication
import br.com.ralrenor.interactions.data.model.WsError
import com.google.gson.Gson
import retrofit2.Response

/**
 * The body of a successful response; a failed one throws an MBLabsException with the HTTP status
 * as its code and the server's {"error": ...} message. Without such a message, errorMessage falls
 * back to the code's own text when needDefaultErrorMessage is true, else it stays null.
 */
fun <T> Response<T>.performRequest(needDefaultErrorMessage: Boolean = true): T? {
    if (isSuccessful) return body()
    throw toMBLabsException(needDefaultErrorMessage)
}

/**
 * Calls without a body (Call<Unit>) give true on success, as their callers read a Boolean.
 */
@JvmName("performUnitRequest")
fun Response<Unit>.performRequest(needDefaultErrorMessage: Boolean = true): Boolean {
    if (isSuccessful) return true
    throw toMBLabsException(needDefaultErrorMessage)
}

@JvmName("performRequestOf")
fun <T> performRequest(response: Response<T>, needDefaultErrorMessage: Boolean = true): T? =
    response.performRequest(needDefaultErrorMessage)

@JvmName("performUnitRequestOf")
fun performRequest(response: Response<Unit>, needDefaultErrorMessage: Boolean = true): Boolean =
    response.performRequest(needDefaultErrorMessage)

private fun Response<*>.toMBLabsException(needDefaultErrorMessage: Boolean): MBLabsException {
    val errorCode = ErrorCode.fromValue(code())
    val serverMessage = try {
        errorBody()?.string()?.let { Gson().fromJson(it, WsError::class.java)?.error }
    } catch (e: Exception) {
        null
    }
    val message = serverMessage
        ?: if (needDefaultErrorMessage) AppApplication.context?.getString(errorCode.stringCode) else null
    return MBLabsException(errorCode, message)
}
