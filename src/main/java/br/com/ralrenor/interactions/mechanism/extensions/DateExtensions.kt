package br.com.ralrenor.interactions.mechanism.extensions

import android.content.Context
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.DATE_FORMAT
import br.com.ralrenor.interactions.mechanism.DATE_FORMAT_SERVER_BIRTHDAY
import br.com.ralrenor.interactions.mechanism.DATE_SERVER_FORMAT
import br.com.ralrenor.interactions.mechanism.NEWS_DATE_FORMAT
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Parses the text with the pattern; null when it does not match.
 */
fun String.toDate(format: String): Date? = try {
    SimpleDateFormat(format, Locale.getDefault()).parse(this)
} catch (e: Exception) {
    null
}

fun Date.toFormat(format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(this)

/**
 * Rewrites a date from one pattern to another; null when the text does not match the first.
 * fromUtc reads the text as UTC (the server's 'Z' patterns) and shows it in local time.
 */
fun CharSequence.toCustomDateFormat(
    fromFormat: String,
    toFormat: String,
    fromUtc: Boolean = false
): String? = try {
    val parser = SimpleDateFormat(fromFormat, Locale.getDefault())
    if (fromUtc) parser.timeZone = TimeZone.getTimeZone("UTC")
    parser.parse(toString())?.toFormat(toFormat)
} catch (e: Exception) {
    null
}

/**
 * The birth date typed as dd/MM/yyyy in the server's yyyy-MM-dd.
 */
fun String.toDateBirthday(): String? = toCustomDateFormat(DATE_FORMAT, DATE_FORMAT_SERVER_BIRTHDAY)

/**
 * A news date from the server (UTC) as "Publicado em dd/MM/yyyy HH:mm" in local time.
 */
fun String.toNewsFormat(context: Context?): String? =
    toCustomDateFormat(DATE_SERVER_FORMAT, NEWS_DATE_FORMAT, true)?.let { text ->
        context?.let { String.format(text, it.getString(R.string.news_date_prefix)) }
    }

/**
 * File name of a picture taken or picked at the date.
 */
fun toImageName(date: Date): String = "IMG_${date.toFormat("yyyyMMdd_HHmmss")}.jpg"
