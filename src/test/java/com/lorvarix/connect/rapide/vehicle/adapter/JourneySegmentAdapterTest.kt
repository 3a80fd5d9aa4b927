/*
 * Checks the texts and visibilities that JourneySegmentAdapter binds into each segment row. Each
 * test builds VehicleDetail segments, an optional list of events for a journey still running, user
 * settings with a distance unit, and an asset. It then lays the adapter out in a real RecyclerView
 * and reads the row bindings. A recording listener collects whatever segment lists a row tap hands
 * over, so selection can be checked after performClick.
 */
package com.lorvarix.connect.rapide.vehicle.adapter

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.getMCFTimeString
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.home.ui.interfaces.OnJourneySegmentClickListener
import com.lorvarix.connect.rapide.login.model.UnitSettings
import com.lorvarix.connect.rapide.settings.UserSettings
import com.lorvarix.connect.rapide.vehicledetails.model.EndCoordinate
import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetail
import com.lorvarix.connect.rapide.vehicledetails.model.StartCoordinate
import com.lorvarix.connect.rapide.vehicledetails.model.VehicleDetail
import com.lorvarix.connect.rapide.databinding.RowJourneySegmentBinding
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The segment rows' texts: times, stopped time, the end row, a journey in progress, private journeys, units. */
@RunWith(RobolectricTestRunner::class)
class JourneySegmentAdapterTest {

    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
    /**
     * Each tap's list is copied with toList, so the recorded value does not change if the adapter
     * later alters the mutable list it passed.
     */
    private val selections = mutableListOf<List<VehicleDetail>>()
    private val listener = object : OnJourneySegmentClickListener {
        override fun addSelectedSegments(segmentList: MutableList<VehicleDetail>, shouldShowCurrentAssetPosition: Boolean) {
            selections += segmentList.toList()
        }
    }

    /**
     * Every segment drives 600 s and idles 120 s. Its addresses are built from its dates, so an
     * assertion can tell which segment a row shows. The third test sets all coordinates to zero
     * and expects that segment's row to read Private.
     */
    private fun segment(start: String, end: String, km: Double, at: Double = 45.7) = VehicleDetail(
        distanceKm = km, startDate = start, endDate = end, startAddress = "From $start", endAddress = "To $end",
        startCoordinate = StartCoordinate(at, 4.8), endCoordinate = EndCoordinate(at, 4.9),
        totalTimeDrivenSeconds = 600, totalTimeIdledSeconds = 120,
    )

    /**
     * Only privacy and moved are passed by name. The address text Rue du Port is what the
     * in-progress test expects as the end address of a running journey.
     */
    private fun asset(privacy: Boolean = false) = Asset(
        "V-1", "GX-1", "Van", null, null, null, null, null, null, null, 4.9, 45.7, "Rue du Port",
        null, "driving", 40.0, null, privacy = privacy, moved = "moved",
    )

    /**
     * The distance unit string, KM or MILE here, picks whether the rows show km or mi.
     */
    private fun settings(distance: String) = UserSettings().apply { unitSettings = UnitSettings(distance = distance) }

    /** The rows as a RecyclerView lays them out (so that a tap knows its position). */
    private fun rows(adapter: JourneySegmentAdapter): List<RowJourneySegmentBinding> {
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        // Measuring at exactly 1080 by 8000 pixels leaves room for every row these tests create.
        // Each position is therefore bound and findViewHolderForAdapterPosition finds a holder; a
        // shorter list would leave rows unbound and the cast would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return (0 until adapter.itemCount).map { (list.findViewHolderForAdapterPosition(it) as JourneySegmentAdapter.SegmentHolder).binding }
    }

    /**
     * Expected times are built by parsing the text as UTC and formatting it with getMCFTimeString
     * on the same context, so the test does not hard-code a clock format.
     */
    private fun time(utc: String) = getMCFTimeString(context, SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(utc)!!)

    /**
     * Two segments on one day, 08:00 to 08:20 and 09:50 to 10:05, leaving a 90-minute stop between
     * them.
     */
    private val day = listOf(
        segment("2024-05-02T08:00:00", "2024-05-02T08:20:00", 12.34),
        segment("2024-05-02T09:50:00", "2024-05-02T10:05:00", 3.0),
    )

    @Test
    fun rowsShowStartTimesStoppedTimeAndTheEndRow() {
        // Destructuring takes the first two bindings; with two segments the second row also
        // carries the end of the day.
        val (first, last) = rows(JourneySegmentAdapter(day, emptyList(), settings("KM"), listener, asset()))
        assertEquals(time("2024-05-02T08:00:00"), first.tSgTimeStart.text.toString())
        assertEquals(time("2024-05-02T08:20:00"), first.tIndividualSgEndTime.text.toString())
        // The gap from 08:20 to 09:50 is 90 minutes, shown as 1 h, 30 min. 12.34 km is shown with
        // one decimal as 12.3 km, and 600 driving seconds as 10 min.
        assertEquals("Stopped for 1 h, 30 min", first.tSgStoppedTime.text.toString())
        assertEquals("12.3 km", first.tSgDistance.text.toString())
        assertEquals("10 min", first.tSgDrivingTime.text.toString())
        assertEquals(View.GONE, first.tSgAddressEnd.visibility)
        assertEquals(time("2024-05-02T09:50:00"), last.tSgTimeStart.text.toString())
        assertEquals(View.GONE, last.tSgStoppedTime.visibility)
        // The end row carries the number after the two segments, 3, together with the last
        // segment's end address and end time.
        assertEquals("3", last.tSgEndSegmentNo.text.toString())
        assertEquals("To 2024-05-02T10:05:00", last.tSgAddressEnd.text.toString())
        assertEquals(time("2024-05-02T10:05:00"), last.tSgTimeEnd.text.toString())
    }

    @Test
    fun aJourneyInProgressEndsTheLastRowWithNoFigures() {
        // The events of a journey still running: its start, with both an address and a location
        // name, then a later ping.
        val inProgress = listOf(
            JourneyDetail(eventDate = "2024-05-02T11:00:00", eventStatus = "startOfJourney", formattedAddress = "Quai Rambaud", locationName = "Confluence"),
            JourneyDetail(eventDate = "2024-05-02T11:12:00", eventStatus = "ping"),
        )
        val last = rows(JourneySegmentAdapter(day, inProgress, settings("MILE"), listener, asset())).last()
        assertTrue(last.tSgEnd.text.startsWith("In progress since "))
        // The location name is expected here, not the formatted address, and the end time is that
        // of the latest event, 11:12.
        assertEquals("Confluence", last.tSgAddressStart.text.toString())
        assertEquals("0.0 mi", last.tSgDistance.text.toString())
        assertEquals("0 min", last.tSgDrivingTime.text.toString())
        assertEquals(time("2024-05-02T11:12:00"), last.tSgTimeEnd.text.toString())
        // With no segment end yet, the end address is the asset's own address text.
        assertEquals("Rue du Port", last.tSgAddressEnd.text.toString())
    }

    @Test
    fun privateJourneysShowThePrivateTextAndCannotBeSelected() {
        // All coordinates are zero, and the row is expected to say Private for both addresses.
        val hidden = segment("2024-05-02T12:00:00", "2024-05-02T12:30:00", 5.0, at = 0.0).copy(endCoordinate = EndCoordinate(0.0, 0.0),
            startCoordinate = StartCoordinate(0.0, 0.0))
        val adapter = JourneySegmentAdapter(day + hidden, emptyList(), settings("MILE"), listener, asset())
        val rows = rows(adapter)
        // 12.34 km is about 7.67 miles, shown as 7.7 mi.
        assertEquals("7.7 mi", rows[0].tSgDistance.text.toString())
        assertEquals("Private", rows[2].tSgAddressStart.text.toString())
        assertEquals("Private", rows[2].tSgAddressEnd.text.toString())
        // Tapping the private row hands nothing to the listener. Tapping the first row hands over
        // the two non-private segments, day[0] and day[1].
        rows[2].root.performClick()
        assertTrue(selections.isEmpty())
        rows[0].root.performClick()
        assertEquals(listOf(day[0], day[1]), selections.single())
        // A private vehicle hides every address.
        assertEquals("Private", rows(JourneySegmentAdapter(day, emptyList(), settings("KM"), listener, asset(privacy = true)))[0].tSgAddressStart.text.toString())
    }

    @Test
    fun theEndRowsHolderReusedForAMiddleRowShowsNoEndNumber() {
        val adapter = JourneySegmentAdapter(day + day, emptyList(), settings("KM"), listener, asset())
        // One holder is created and bound twice, as a RecyclerView reuses one; position 3 is the
        // last of four segments.
        val holder = adapter.createViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 3)
        assertEquals(View.VISIBLE, holder.binding.tSgEndSegmentNo.visibility)
        // Rebinding the holder to a middle row must hide the end number that the earlier bind
        // showed.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.GONE, holder.binding.tSgEndSegmentNo.visibility)
    }
}
