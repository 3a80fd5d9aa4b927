package com.lorvarix.connect.rapide.home.ui.fragments

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.base.MConnectApp
import com.lorvarix.connect.rapide.common.MCFDateFormat
import com.lorvarix.connect.rapide.common.getMCFDateString
import com.lorvarix.connect.rapide.common.getPreviousDate
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.login.ui.LoginActivity
import com.lorvarix.connect.rapide.login.viewmodel.LoginViewModel
import com.lorvarix.connect.rapide.onboarding.OnBoardingActivity
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.host.AppHost
import standin.server.Fixture
import standin.server.FleetServer

/** J17, J18, J19, J23: the vehicle detail, run from the README's start against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class VehicleDetailJobsTest {

    private var server: FleetServer? = null
    private val host = AppHost()
    private lateinit var screen: MapActivity
    private lateinit var map: GoogleMap

    @After
    fun stop() {
        server?.stop()
    }

    @Test
    fun rowOpensTodaysDetailWithSegmentsJourneyAndLiveUpdates() {
        start(fixture { getAsJsonObject("config").addProperty("android_vehicle_detail_refresh_interval_millis", "300") })
        tapRow("Van 01")
        assertTrue(settle(30_000) { rows().size == 3 })
        val texts = host.texts(screen)
        listOf("Van 01", "Driver: Camille Durand", "Driving at 48 km/h", "Dépôt Lyon Nord", "Place Bellecour, 69002 Lyon")
            .forEach { assertTrue(it, it in texts) }
        assertTrue(texts.any { it.matches(Regex("3 journeys · \\d+\\.\\d km")) })
        assertEquals(2, texts.count { it.startsWith("Stopped for ") })
        // Each row shows when its segment started; the last one is the journey in progress.
        val (first, _, inProgress) = rows()
        assertNotEquals(text(first, R.id.t_individual_sg_end_time), text(first, R.id.t_sg_time_start))
        assertEquals("4", text(inProgress, R.id.t_sg_end_segment_no))
        assertEquals("In progress since " + text(inProgress, R.id.t_sg_time_start), text(inProgress, R.id.t_sg_end))
        assertEquals("0.0 km", text(inProgress, R.id.t_sg_distance))
        // The day's journey on the map: its line, a circle per segment plus the end, and the vehicle now.
        assertTrue(map.polylines.single().points.size > 10)
        assertEquals(4, journeyMarkers().size)
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, BottomSheetBehavior.from(screen.findViewById<View>(R.id.bottom_sheet)).state)
        // Live updates redraw the vehicle while the day is today.
        val vehicle = vehicleMarker()
        assertTrue(settle(15_000) { map.markers.none { it === vehicle } && vehicleMarker().title == "Van 01" })
    }

    @Test
    fun datePickerShowsAnEmptyDayThenTwoDaysAgo() {
        start()
        tapRow("Minibus 11")
        assertTrue(settle(30_000) { rows().size == 1 })
        pickDate(R.id.date_yesterday)
        val empty = screen.findViewById<View>(R.id.empty_layout)
        assertTrue(settle(30_000) { empty.isShown })
        assertTrue("This vehicle did not move on this date." in host.texts(screen))
        assertEquals(getMCFDateString(getPreviousDate(1), MCFDateFormat.LONG), text(screen.findViewById(R.id.t_date_range)))
        pickDate(R.id.date_previous_days)
        assertTrue(settle(30_000) { !empty.isShown && rows().size == 2 })
        assertEquals("3", text(rows()[1], R.id.t_sg_end_segment_no))
        // A past day has no live position: the line and the segment circles only.
        assertEquals(3, journeyMarkers().size)
        assertEquals(1, map.polylines.size)
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    fun onTabletTheDatePickerIsADialogAndYesterdayShowsItsSegments() {
        start()
        tapRow("Van 01")
        assertTrue(settle(30_000) { rows().size == 3 })
        val picker = pickDate(R.id.date_yesterday)
        assertTrue(picker is TabletDatePickerBottomSheetDialog)
        assertTrue(settle(30_000) { rows().size == 3 && journeyMarkers().size == 4 })
        assertEquals("Dépôt Lyon Nord", text(rows()[0], R.id.t_sg_address_start))
        assertTrue(host.texts(screen).none { it.startsWith("In progress") })
    }

    @Test
    fun segmentTapDrawsThatSegmentsEvents() {
        start()
        tapRow("Van 01")
        assertTrue(settle(30_000) { rows().size == 3 })
        val day = map.polylines.single().points
        rows()[0].performClick()
        assertTrue(settle(15_000) { map.polylines.singleOrNull()?.points?.let { it.size in 2 until day.size } == true })
        val segment = map.polylines.single().points
        assertEquals(day.first(), segment.first())
        assertTrue(day.containsAll(segment))
        assertEquals(3, journeyMarkers().size)
    }

    @Test
    fun privateSegmentTapDoesNothing() {
        start(fixture {
            val van = getAsJsonArray("vehicles").map { it.asJsonObject }.first { it["assetId"].asString == "V-1009" }
            val zero = JsonArray().apply { add(0.0); add(0.0) }
            van.add("journeys", JsonArray().apply {
                add(JsonObject().apply { addProperty("start", "-90m"); addProperty("end", "-75m"); add("from", zero); add("to", zero) })
            })
        })
        tapRow("Van 09")
        assertTrue(settle(30_000) { rows().size == 1 })
        assertEquals("Private", text(rows()[0], R.id.t_sg_address_start))
        val line = map.polylines.single()
        rows()[0].performClick()
        settle(1_000)
        assertSame(line, map.polylines.single())
    }

    @Test
    fun backButtonAndSystemBackReturnToTheListAndResetTheMap() {
        start()
        val fleet = map.markers.size
        for (back in listOf<() -> Unit>({ screen.findViewById<View>(R.id.i_back).performClick() }, { screen.onBackPressedDispatcher.onBackPressed() })) {
            tapRow("Van 01")
            assertTrue(settle(30_000) { map.polylines.isNotEmpty() })
            back()
            assertTrue(settle(15_000) { current() is VehicleListFragment })
            assertTrue(settle(15_000) { map.polylines.isEmpty() && map.markers.size == fleet })
        }
    }

    /** The shipped fixture, changed by [change]. */
    private fun fixture(change: JsonObject.() -> Unit): Fixture {
        val json = Fixture::class.java.getResourceAsStream("fixture.json")!!.reader().readText()
        return Fixture.fromJson(JsonParser.parseString(json).asJsonObject.apply(change).toString())
    }

    /** From the README's start to the map with the fleet listed. */
    private fun start(fixture: Fixture = Fixture.load()) {
        MConnectApp.isConfigFetched = false
        LoginViewModel.clearGeneratedCodes()
        MapActivity.shouldClusterZoom = true
        val server = FleetServer.start(fixture, 0).also { server = it }
        System.setProperty("remoteconfig.url", server.remoteConfigUrl)
        host.emulator()
        host.online(true)
        host.launch()
        val credentials = fixture.username to fixture.password
        var current = host.follow(credentials) { it is OnBoardingActivity || it is MapActivity }
        if (current is OnBoardingActivity) {
            current.findViewById<View>(R.id.skip_button).performClick()
            current = host.follow(credentials) { it is MapActivity }
        }
        // On a loaded machine a sign-in may fail to reach the server; the person taps the button again.
        for (attempt in 0 until 3) {
            if (current !is LoginActivity) break
            current.findViewById<View>(R.id.b_login).performClick()
            current = host.follow(credentials) { it is MapActivity }
        }
        screen = current as MapActivity
        (screen.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        assertTrue(settle(30_000) { ::map.isInitialized && list().adapter?.itemCount ?: 0 > 0 && map.markers.isNotEmpty() })
        settle(500)
    }

    /** Runs the main looper, its clock moving with real time (the detail's map redraws wait 400 ms), until [done]. */
    private fun settle(timeoutMs: Long, done: () -> Boolean = { false }): Boolean = host.settle(timeoutMs) {
        ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS)
        done()
    }

    private fun list(): RecyclerView = screen.findViewById(R.id.vehiclesRecycler)

    private fun current(): Fragment? =
        (screen.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** Taps the list row that shows [name]. */
    private fun tapRow(name: String) {
        val recycler = list()
        for (i in 0 until recycler.adapter!!.itemCount) {
            recycler.scrollToPosition(i)
            settle(500) { recycler.findViewHolderForAdapterPosition(i) != null }
            val row = recycler.findViewHolderForAdapterPosition(i)!!.itemView
            if (text(row, R.id.t_asset_registration) == name) {
                row.performClick()
                assertTrue(settle(15_000) { current() is VehicleDetailFragment })
                return
            }
        }
        throw AssertionError("no row $name")
    }

    /** Opens the date picker from the date chip, taps [day] and confirms. */
    private fun pickDate(day: Int): DatePickerBottomSheetDialog {
        settle(800) // the chip ignores a second tap within 800 ms
        screen.findViewById<View>(R.id.t_date_range).performClick()
        val picker = { current()!!.childFragmentManager.findFragmentByTag(DatePickerBottomSheetDialog.TAG) as DatePickerBottomSheetDialog? }
        assertTrue(settle(15_000) { picker()?.dialog?.isShowing == true })
        val shown = picker()!!
        shown.requireDialog().findViewById<View>(day).performClick()
        shown.requireDialog().findViewById<View>(R.id.date_selector_button).performClick()
        settle(500)
        return shown
    }

    private fun rows(): List<View> {
        val recycler = screen.findViewById<RecyclerView>(R.id.segmentsRecycler) ?: return emptyList()
        if (!recycler.isShown) return emptyList()
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    private fun vehicleMarker(): Marker = map.markers.single { it.title != null }

    private fun journeyMarkers(): List<Marker> = map.markers.filter { it.title == null }

    private fun text(view: View, id: Int): String = text(view.findViewById(id))

    private fun text(view: TextView): String = view.text.toString()
}
