package com.lorvarix.connect.rapide.common

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun durationTextDropsSecondsAndJoinsHoursAndMinutes() {
        assertEquals("1 h, 30 min", Utils.formatTimeDuration(context, 5430))
        assertEquals("10 min", Utils.formatTimeDuration(context, 659))
    }

    @Test
    fun feedbackMailNeedsAValidAddressAndLeavesOutAnInvalidCc() {
        val started = { shadowOf(context as Application).nextStartedActivity }
        Utils.composeEmail(context, "not-an-address", "C-1", "P-1", "cc@example.com")
        assertNull(started())
        Utils.composeEmail(context, "to@example.com", "C-1", "P-1", "no cc", "bcc@example.com")
        val uri = started().data.toString()
        assertFalse(uri, uri.contains("&cc="))
        assertEquals("&bcc=bcc@example.com&body=", uri.substring(uri.indexOf("&bcc=")))
    }
}
