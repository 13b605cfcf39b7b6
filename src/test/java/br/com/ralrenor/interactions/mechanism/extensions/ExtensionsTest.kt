package br.com.ralrenor.interactions.mechanism.extensions

import br.com.ralrenor.interactions.mechanism.DATE_SERVER_FORMAT
import br.com.ralrenor.interactions.mechanism.VACCINE_SENT_DATE
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The conversions the app's dates and contact distances rest on. */
class ExtensionsTest {

    @Test
    fun serverDatesAreReadAsUtcAndShownInLocalTime() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        try {
            assertEquals("01/06 09:30", "2021-06-01T12:30:00.000Z".toCustomDateFormat(DATE_SERVER_FORMAT, VACCINE_SENT_DATE, true))
            assertEquals("1990-05-17", "17/05/1990".toDateBirthday())
            assertNull("17-05-1990".toDate("dd/MM/yyyy"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun distanceGrowsTenfoldEveryTwentyDecibels() {
        assertEquals(1.0, (-59).toDistance(), 1e-9)
        assertEquals(10.0, (-79).toDistance(), 1e-9)
    }
}
