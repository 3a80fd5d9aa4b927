/*
 * Checks the date helpers in one pass: parsing to a Date and formatting back as UTC text,
 * getInterval, and the medium date format.
 */
package com.lorvarix.connect.rapide.common

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateTimeUtilsTest {

    @Test
    fun utcTextRoundTripsAndIntervalDropsSeconds() {
        val start = parseStringToDate("2026-03-01T10:05:40", DEFAULT_DATE_TIME_PATTERN_NO_MILLIS)!!
        val end = parseStringToDate("2026-03-01T10:00:10", DEFAULT_DATE_TIME_PATTERN_NO_MILLIS)!!

        // The same text comes back, so parsing and getUTCTime use the same zone.
        assertEquals("2026-03-01T10:05:40", getUTCTime(start.time))
        // The two times are 330 s apart, and 300 means the spare 30 seconds are dropped rather
        // than rounded.
        assertEquals(300L, getInterval(start, end))
        // The calendar year, also in a week that belongs to the next year.
        assertEquals("30/12/24", getMCFDateString("2024-12-30T12:00:00", MCFDateFormat.MEDIUM, Locale.UK))
    }
}
