package br.com.ralrenor.interactions.data.repository

import androidx.annotation.StringRes
import br.com.ralrenor.interactions.R
import java.io.IOException

/**
 * Failure of a backend or storage call: errorCode tells what went wrong (its stringCode names the
 * message shown to the user), errorMessage carries the server's own message when it sent one.
 */
class MBLabsException(
    val errorCode: ErrorCode,
    val errorMessage: String? = null,
    cause: Throwable? = null
) : Exception(errorMessage, cause) {

    companion object {
        /**
         * No connection, a dropped one or a time-out (every IOException of the HTTP client) gives
         * NO_CONNECTION; anything else the generic code.
         */
        fun from(throwable: Throwable): MBLabsException = when (throwable) {
            is MBLabsException -> throwable
            is IOException -> MBLabsException(ErrorCode.NO_CONNECTION, throwable.message, throwable)
            else -> MBLabsException(ErrorCode.GENERIC, throwable.message, throwable)
        }
    }
}

/**
 * value is -1 for a failure with no response (NO_CONNECTION) and 0 for any other (GENERIC).
 */
enum class ErrorCode(val value: Int, @StringRes val stringCode: Int) {
    NO_CONNECTION(-1, R.string.alert_internet_unavailable_message),
    GENERIC(0, R.string.error_generic);

    companion object {
        /**
         * Gives the code whose value matches, else GENERIC: a failed response's HTTP status matches
         * none, so every failed response is GENERIC.
         */
        fun fromValue(value: Int): ErrorCode = values().find { it.value == value } ?: GENERIC
    }
}
