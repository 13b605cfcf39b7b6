/*
 * Checks user-entered login, email, password and work-hour strings. Each function returns a pair
 * holding the field at fault and a string resource id for its error message, or NONE with -1 when
 * every check passes. Checks run in a fixed order and stop at the first failure, so a single call
 * reports at most one error. Date and hour text is parsed by isValidDate with a strict pt-BR
 * formatter.
 */
package br.com.ralrenor.interactions.mechanism.validators

import android.util.Log
import android.util.Patterns
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.DATE_FORMAT
import br.com.ralrenor.interactions.mechanism.WORK_DAY_FORMAT
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

fun validateLoginFields(login: String, date: String) : Pair<Fields, Int> {
    // Hyphens are removed before counting, so at least 10 characters must remain. Shorter input is
    // reported as a format error before any parsing is tried.
    if (date.replace("-","").trim().length < 10) {
        return Pair(Fields.DATE, R.string.error_invalid_format_date)
    }else if(!isValidDate(date, DATE_FORMAT)){
        return Pair(Fields.DATE, R.string.date_invalid)
    }else if ((login.length !in 1..63)) {
        return Pair(Fields.LOGIN, R.string.login_invalid)
    }
    return Pair(Fields.NONE, -1)
}

fun validateFields(fields: List<Pair<Fields,String>>): Pair<Fields, Int> {
    // Pairs are checked in list order, and the first failing pair ends the whole function through
    // the non-local return. Tags other than EMAIL and PASSWORD pass without any check.
    fields.forEach { pair ->
        when (pair.first) {
            Fields.EMAIL -> {
                if (!Patterns.EMAIL_ADDRESS.matcher(pair.second).matches()) {
                    return Pair(Fields.EMAIL, R.string.email_invalid)
                }
            }
            Fields.PASSWORD -> {
                if (pair.second.length !in 6..63) {
                    return Pair(Fields.PASSWORD, R.string.password_invalid)
                }
            }
            else -> { }
        }
    }
    return Pair(Fields.NONE, -1)
}

fun validateWorkDayHourFields(startHour: String, endHour: String) : Pair<Fields, Int> {
    // Each hour goes through the same length-then-parse sequence, start hour first. Every failure
    // is tagged DATE, so the result does not say which of the two hours failed.
    if (startHour.trim().length < 5)
        return Pair(Fields.DATE, R.string.error_invalid_format_date)
    else if(!isValidDate(startHour, WORK_DAY_FORMAT))
        return Pair(Fields.DATE, R.string.date_invalid)
    else if (endHour.trim().length < 5)
        return Pair(Fields.DATE, R.string.error_invalid_format_date)
    else if(!isValidDate(endHour, WORK_DAY_FORMAT))
        return Pair(Fields.DATE, R.string.date_invalid)
    return Pair(Fields.NONE, -1)
}

fun isValidDate(date: String, format: String): Boolean {
    return try {
        val dateTimeFormatter = SimpleDateFormat(format, Locale("pt", "BR"))
        // Non-lenient parsing rejects out-of-range values, such as a month of 13, instead of
        // rolling them into the next period.
        dateTimeFormatter.isLenient = false
        dateTimeFormatter.parse(date)
        true
    } catch (dte: ParseException) {
        dte.printStackTrace()
        Log.e("Date error", dte.message)
        false
    }
}
