/*
 * Exercises the vehicle detail screen from a fresh sign-in. It opens the screen from a list row
 * and checks the segment rows and texts, the day's line and circle markers on the map, and live
 * redraws of the vehicle. It also covers the date picker on phone and tablet, a segment tap, and
 * both ways back. start signs in, optionally editing the server fixture first, and stores the
 * activity and GoogleMap in the lateinit fields. Every other helper reads those fields, so start
 * must come first. The vehicle marker is told apart by its title; journey circles have none.
 */
package com.lorvarix.connect.rapide.home.ui.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.MCFDateFormat
import com.lorvarix.connect.rapide.common.getMCFDateString
import com.lorvarix.connect.rapide.common.getPreviousDate
import com.lorvarix.connect.rapide.home.ui.MapActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.host.AppHost
import standin.server.Fixture

/** J17, J18, J19, J23: the vehicle detail, run from the README's start against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class VehicleDetailJobsTest {

    private val host = AppHost()
    private lateinit var screen: MapActivity
    private lateinit var map: GoogleMap

    @Test
    fun rowOpensTodaysDetailWithSegmentsJourneyAndLiveUpdates() {
        // A 300 ms refresh interval lets a live update arrive well within the 15 s wait at the end
        // of the test.
        start { it.config.addProperty("android_vehicle_detail_refresh_interval_millis", "300") }
        tapRow("Van 01")
        assertTrue(host.settleFrames(30_000) { rows().size == 3 })
        val texts = host.texts(screen)
        listOf("Van 01", "Driver: Camille Durand", "Driving at 48 km/h", "Dépôt Lyon Nord", "Place Bellecour, 69002 Lyon")
            .forEach { assertTrue(it, it in texts) }
        // The distance is matched loosely: any whole number with exactly one decimal place.
        assertTrue(texts.any { it.matches(Regex("3 journeys · \\d+\\.\\d km")) })
        assertEquals(2, texts.count { it.startsWith("Stopped for ") })
        // Each row shows when its segment started; the last one is the journey in progress.
        val (first, _, inProgress) = rows()
        assertNotEquals(text(first, R.id.t_individual_sg_end_time), text(first, R.id.t_sg_time_start))
        assertEquals("4", text(inProgress, R.id.t_sg_end_segment_no))
        // The in-progress text reuses that row's own start time.
        assertEquals("In progress since " + text(inProgress, R.id.t_sg_time_start), text(inProgress, R.id.t_sg_end))
        assertEquals("0.0 km", text(inProgress, R.id.t_sg_distance))
        // The day's journey on the map: its line, a circle per segment plus the end, and the vehicle now.
        assertTrue(map.polylines.single().points.size > 10)
        // Three segment circles plus the end circle make four untitled markers; the titled vehicle
        // marker is not counted here.
        assertEquals(4, journeyMarkers().size)
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, BottomSheetBehavior.from(screen.findViewById<View>(R.id.bottom_sheet)).state)
        // Live updates redraw the vehicle while the day is today.
        val vehicle = vehicleMarker()
        // The original marker object must be gone and a new titled marker present, so the refresh
        // replaces the marker rather than moving it.
        assertTrue(host.settleFrames(15_000) { map.markers.none { it === vehicle } && vehicleMarker().title == "Van 01" })
    }

    @Test
    fun datePickerShowsAnEmptyDayThenTwoDaysAgo() {
        start()
        tapRow("Minibus 11")
        assertTrue(host.settleFrames(30_000) { rows().size == 1 })
        pickDate(R.id.date_yesterday)
        val empty = screen.findViewById<View>(R.id.empty_layout)
        assertTrue(host.settleFrames(30_000) { empty.isShown })
        assertTrue("This vehicle did not move on this date." in host.texts(screen))
        // The chip shows yesterday in the long format, computed here with the app's own date
        // helpers.
        assertEquals(getMCFDateString(getPreviousDate(1), MCFDateFormat.LONG), text(screen.findViewById(R.id.t_date_range)))
        pickDate(R.id.date_previous_days)
        assertTrue(host.settleFrames(30_000) { !empty.isShown && rows().size == 2 })
        assertEquals("3", text(rows()[1], R.id.t_sg_end_segment_no))
        // A past day has no live position: the line and the segment circles only.
        assertEquals(3, journeyMarkers().size)
        // The single polyline is the day's line; no vehicle marker adds to the three untitled
        // circles.
        assertEquals(1, map.polylines.size)
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    fun onTabletTheDatePickerIsADialogAndYesterdayShowsItsSegments() {
        start()
        tapRow("Van 01")
        assertTrue(host.settleFrames(30_000) { rows().size == 3 })
        val picker = pickDate(R.id.date_yesterday)
        assertTrue(picker is TabletDatePickerBottomSheetDialog)
        // The system can recreate it (after a rotation or a process restore).
        assertTrue(screen.supportFragmentManager.fragmentFactory.instantiate(screen.classLoader, picker.javaClass.name) is TabletDatePickerBottomSheetDialog)
        // Yesterday also has three rows and four circles, and below no row may read as in
        // progress.
        assertTrue(host.settleFrames(30_000) { rows().size == 3 && journeyMarkers().size == 4 })
        assertEquals("Dépôt Lyon Nord", text(rows()[0], R.id.t_sg_address_start))
        assertTrue(host.texts(screen).none { it.startsWith("In progress") })
    }

    /** A day whose only journey is in progress, then yesterday: all its segments and their count. */
    @Test
    fun aDayWithOnlyAJourneyInProgressThenYesterday() {
        start { fixture ->
            val van = fixture.root().getAsJsonArray("vehicles").map { it.asJsonObject }.single { it["assetName"].asString == "Van 01" }
            // Drops every Van 01 journey whose start field lacks "d "; the test then expects today
            // to show only a journey in progress.
            van.getAsJsonArray("journeys").removeAll { !it.asJsonObject["start"].asString.contains("d ") }
        }
        tapRow("Van 01")
        val journey = screen.findViewById<TextView>(R.id.t_journey)
        assertTrue(host.settleFrames(30_000) { journey.isShown && text(journey) == "Journey in progress" })
        pickDate(R.id.date_yesterday)
        assertTrue(host.settleFrames(30_000) { rows().size == 3 && text(journey).startsWith("3 journeys") })
    }

    @Test
    fun segmentTapDrawsThatSegmentsEvents() {
        start()
        tapRow("Van 01")
        assertTrue(host.settleFrames(30_000) { rows().size == 3 })
        val day = map.polylines.single().points
        rows()[0].performClick()
        // Waits for a single polyline with at least two points but fewer than the whole day's
        // line.
        assertTrue(host.settleFrames(15_000) { map.polylines.singleOrNull()?.points?.let { it.size in 2 until day.size } == true })
        val segment = map.polylines.single().points
        // The first segment begins where the day begins and uses only points of the day's line.
        assertEquals(day.first(), segment.first())
        assertTrue(day.containsAll(segment))
        // Three untitled markers, one fewer than the four in the whole-day view.
        assertEquals(3, journeyMarkers().size)
    }

    @Test
    fun backButtonAndSystemBackReturnToTheListAndResetTheMap() {
        start()
        // The marker count with the fleet drawn, which each return must restore.
        val fleet = map.markers.size
        // The same round trip runs twice: first with the screen's back icon, then with system back
        // through the dispatcher.
        for (back in listOf<() -> Unit>({ screen.findViewById<View>(R.id.i_back).performClick() }, { screen.onBackPressedDispatcher.onBackPressed() })) {
            tapRow("Van 01")
            assertTrue(host.settleFrames(30_000) { map.polylines.isNotEmpty() })
            back()
            assertTrue(host.settleFrames(15_000) { host.current() is VehicleListFragment })
            assertTrue(host.settleFrames(15_000) { map.polylines.isEmpty() && map.markers.size == fleet })
        }
    }

    /** The README's start, to the map with the fleet listed and drawn. */
    private fun start(configure: (Fixture) -> Unit = {}) {
        screen = host.signIn(configure = configure)
        map = host.googleMap()
        // The wait ends once the fleet has at least one marker; the short settle after it lets
        // drawing finish.
        assertTrue(host.settleFrames(30_000) { map.markers.isNotEmpty() })
        host.settleFrames(500)
    }

    /** Taps the list row that shows [name]. */
    private fun tapRow(name: String) {
        val recycler = host.vehicles
        for (i in 0 until recycler.adapter!!.itemCount) {
            // Scrolling binds the row at position i; rows off screen have no view holder to read.
            recycler.scrollToPosition(i)
            host.settleFrames(500) { recycler.findViewHolderForAdapterPosition(i) != null }
            val row = recycler.findViewHolderForAdapterPosition(i)!!.itemView
            // The name is compared with the text of t_asset_registration.
            if (text(row, R.id.t_asset_registration) == name) {
                row.performClick()
                assertTrue(host.settleFrames(15_000) { host.current() is VehicleDetailFragment })
                return
            }
        }
        // Fails the test when no row in the whole list shows the name.
        throw AssertionError("no row $name")
    }

    /** Opens the date picker from the date chip, taps [day] and confirms. */
    private fun pickDate(day: Int): DatePickerBottomSheetDialog {
        host.settleFrames(800) // the chip ignores a second tap within 800 ms
        screen.findViewById<View>(R.id.t_date_range).performClick()
        // The picker is a child fragment of the current destination, looked up by TAG; the lambda
        // looks it up again on every poll.
        val picker = { host.current()!!.childFragmentManager.findFragmentByTag(DatePickerBottomSheetDialog.TAG) as DatePickerBottomSheetDialog? }
        assertTrue(host.settleFrames(15_000) { picker()?.dialog?.isShowing == true })
        val shown = picker()!!
        // Selects the day first, then presses the selector button, both on the dialog found before
        // the taps.
        shown.requireDialog().findViewById<View>(day).performClick()
        shown.requireDialog().findViewById<View>(R.id.date_selector_button).performClick()
        host.settleFrames(500)
        return shown
    }

    private fun rows(): List<View> {
        // Returns empty when the recycler is missing or hidden, so an empty day counts as zero
        // rows rather than stale ones.
        val recycler = screen.findViewById<RecyclerView>(R.id.segmentsRecycler) ?: return emptyList()
        if (!recycler.isShown) return emptyList()
        // Only attached children are returned, meaning rows currently laid out.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    /**
     * single throws unless exactly one marker has a title.
     */
    private fun vehicleMarker(): Marker = map.markers.single { it.title != null }

    private fun journeyMarkers(): List<Marker> = map.markers.filter { it.title == null }

    private fun text(view: View, id: Int): String = text(view.findViewById(id))

    private fun text(view: TextView): String = view.text.toString()
}
