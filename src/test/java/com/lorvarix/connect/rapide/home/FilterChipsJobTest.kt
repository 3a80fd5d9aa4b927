package com.lorvarix.connect.rapide.home

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.lorvarix.connect.rapide.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.host.AppHost

/** J13 and J14 on the fixture: chip counts, a tap filters the list, the selection outlives the list's view. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class FilterChipsJobTest {

    @Test
    fun chipsCountFilterTheListTogetherAndKeepTheirSelection() {
        val host = AppHost()
        val map = host.signIn()
        fun chip(id: Int) = map.findViewById<ViewGroup>(id)
        fun count(id: Int) = (chip(id).getChildAt(1) as TextView).text.toString()
        val events = listOf(R.id.event_stopped_layout, R.id.event_idling_layout, R.id.event_driving_layout,
            R.id.event_moved_layout, R.id.event_notMoved_layout)
        // Stopped, idling and driving count today's vehicles; the four last seen before today are "not moved".
        assertEquals(listOf("4", "1", "3", "8", "4"), events.map(::count))
        assertTrue(host.settleFrames { chip(R.id.electric_vehicle_layout).isVisible && chip(R.id.cold_chain_layout).isVisible })
        assertEquals("1", count(R.id.electric_vehicle_layout))

        chip(R.id.event_stopped_layout).performClick()
        assertTrue(host.settleFrames { host.listed().sorted() == listOf("V-1003", "V-1004", "V-1009", "V-1011") })
        chip(R.id.electric_vehicle_layout).performClick()
        assertTrue(host.settleFrames { host.listed() == listOf("V-1004") })

        // Search and back again: the list's view is made anew and shows the same selection.
        map.findViewById<android.view.View>(R.id.searchEditText)
            .dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertTrue(host.settleFrames { host.destination() == R.id.vehicleSearchFragment })
        map.onBackPressedDispatcher.onBackPressed()
        assertTrue(host.settleFrames { host.destination() == R.id.VehicleListFragment && host.listed() == listOf("V-1004") })
        assertTrue(chip(R.id.event_stopped_layout).isSelected && chip(R.id.electric_vehicle_layout).isSelected)

        chip(R.id.event_stopped_layout).performClick()
        chip(R.id.electric_vehicle_layout).performClick()
        assertTrue(host.settleFrames { host.listed().size == 12 })
        // Cold chain alone: the fixture's refrigerated vehicles (one or both, see ColdChainDao's shared key).
        chip(R.id.cold_chain_layout).performClick()
        assertTrue(host.settleFrames { host.listed().isNotEmpty() && listOf("V-1006", "V-1007").containsAll(host.listed()) })
        assertEquals(count(R.id.cold_chain_layout), host.listed().size.toString())
    }
}
