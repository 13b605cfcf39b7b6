package br.com.ralrenor.interactions.mechanism.extensions

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.text.HtmlCompat
import java.text.Normalizer

/**
 * Lower case without accents, for searches that ignore both.
 */
fun String.normalize(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
        .lowercase()

/**
 * A one-digit number with a leading zero ("5" becomes "05").
 */
fun String.plusZero(): String = padStart(2, '0')

/**
 * Shows the HTML text with its links clickable.
 */
fun TextView.toHtmlWithHiperlink(html: String) {
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    movementMethod = LinkMovementMethod.getInstance()
}
