/*
 * Tests Utils helpers and getBoundsZoomLevel under Robolectric, using the application context for
 * resources and for started activities.
 */
package com.lorvarix.connect.rapide.common

import android.app.Application
import android.content.Context
import android.util.Size
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.lorvarix.connect.rapide.util.getBoundsZoomLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun durationTextDropsSecondsAndJoinsHoursAndMinutes() {
        // 5430 s is 1 h 30 min 30 s, and 659 s is 10 min 59 s. So seconds are truncated, and a
        // zero hour count is left out.
        assertEquals("1 h, 30 min", Utils.formatTimeDuration(context, 5430))
        assertEquals("10 min", Utils.formatTimeDuration(context, 659))
    }

    @Test
    fun feedbackMailNeedsAValidAddressAndLeavesOutAnInvalidCc() {
        // Each call takes the next activity started through the shadow, so results are consumed in
        // order.
        val started = { shadowOf(context as Application).nextStartedActivity }
        Utils.composeEmail(context, "not-an-address", "C-1", "P-1", "cc@example.com")
        // An invalid recipient means no activity is started at all.
        assertNull(started())
        // The invalid cc "no cc" is left out, while the bcc is kept and the body follows it empty.
        Utils.composeEmail(context, "to@example.com", "C-1", "P-1", "no cc", "bcc@example.com")
        val uri = started().data.toString()
        assertFalse(uri, uri.contains("&cc="))
        assertEquals("&bcc=bcc@example.com&body=", uri.substring(uri.indexOf("&bcc=")))
    }

    /** The zoom that fits a quarter of the world's width into 700 px at density 2: the world is 512 px wide at zoom 0. */
    @Test
    @Config(qualifiers = "xhdpi")
    fun boundsZoomCountsTheMapInPixelsAndKeepsTheFraction() {
        // Longitude 0 to 90 is a 0.25 fraction and limits the zoom. The ±0.1 latitude fraction is
        // about 0.0011, giving about zoom 10, so it does not. The expected value is
        // log2(700/512/0.25), about 2.45.
        val bounds = LatLngBounds(LatLng(-0.1, 0.0), LatLng(0.1, 90.0))
        assertEquals(Math.log(700.0 / 512 / 0.25) / Math.log(2.0), getBoundsZoomLevel(bounds, Size(700, 700)), 1e-9)
    }
}
