/*
 * Signs in with a 1000 ms list refresh interval and then inspects the vehicle RecyclerView on the
 * map screen. It checks the row count, that the rows were laid out, each vehicle's bound texts and
 * the cold-chain chip's count. It also checks that a delta arriving while the list is scrolled
 * away from the top brings up the refresh button. row() binds adapter positions one by one into a
 * single holder until the shown text matches the vehicle's name.
 */
package com.lorvarix.connect.rapide.vehicle

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.databinding.RowVehicleBinding
import com.lorvarix.connect.rapide.home.ui.adapter.VehicleAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.host.AppHost

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h480dp")
class VehicleListTest {

    private val host = AppHost()

    @Test
    fun theFleetIsListedThenRefreshedByDeltas() {
        // A 1000 ms interval lets the next delta arrive well within the settle timeout below.
        val activity = host.signIn { it.config.addProperty("android_vehicle_list_refresh_interval_millis", "1000") }
        val recycler = host.vehicles
        // The fixture's fleet is listed as 12 rows.
        assertEquals(12, recycler.adapter!!.itemCount)
        // The rows show their texts: the first row's name and address take up room beside the dot.
        val first = RowVehicleBinding.bind(recycler.getChildAt(0))
        // Non-zero widths show the rows were measured and laid out within the @Config screen size.
        assertTrue(first.tAssetRegistration.width > 0 && first.tAssetAddress.width > first.iEventColor.width)

        val van = row(recycler, "Van 01")
        // The speed shows in km/h, following the user settings in the fixture.
        assertEquals("Driving at 48 km/h", van.tAssetEventType.text.toString())
        assertEquals("\u30FBCamille Durand", van.tAssetDriver.text.toString())
        assertEquals(ContextCompat.getColor(activity, R.color.event_type_driving),
            (van.iEventColor.background as GradientDrawable).color!!.defaultColor)
        // The address of Van 09 shows as "Private".
        assertEquals("Private", row(recycler, "Van 09").tAssetAddress.text.toString())
        assertTrue(row(recycler, "EV 04").tElectricVehicle.text.startsWith("64% Charging"))
        assertEquals("38%\u30FB22.0 km range", row(recycler, "PHEV 05").tElectricVehicle.text.toString())
        assertEquals("Compartiment 1 -18.4 °C\u30FBCompartiment 2 -19.1 °C", row(recycler, "Frigo 06").tColdChain.text.toString())
        assertEquals("Caisse 3.8 °C", row(recycler, "Frigo 07").tColdChain.text.toString())
        // A vehicle without input events is bound to the end: no cold chain, its date shown.
        val truck = row(recycler, "Truck 10")
        assertEquals(View.GONE, truck.tColdChain.visibility)
        assertTrue(truck.tAssetDate.visibility == View.VISIBLE && truck.tAssetDate.text.isNotBlank())
        // Both cold-chain vehicles are counted on the chip.
        val coldChain = activity.findViewById<ViewGroup>(R.id.cold_chain_layout)
        assertEquals("2", (coldChain.getChildAt(1) as TextView).text.toString())

        // Away from the top of the list, the next delta waits behind the refresh button.
        val processed = host.prefs.getLong("processed_date_time", 0)
        // Moves the list to its last row and then scrolls it by one pixel, so it sits away from
        // the top.
        recycler.scrollToPosition(11)
        recycler.smoothScrollBy(0, 1)
        val refresh = activity.findViewById<View>(R.id.refresh_button)
        // Both conditions must hold together: the button is shown, and a newer sync has been
        // processed.
        assertTrue(host.settle(30_000) {
            refresh.visibility == View.VISIBLE && host.prefs.getLong("processed_date_time", 0) > processed
        })
        refresh.performClick()
        // Clicking the button hides it.
        assertEquals(View.GONE, refresh.visibility)
    }

    /** The row as VehicleAdapter binds it for the vehicle named [name]. */
    private fun row(recycler: RecyclerView, name: String): RowVehicleBinding {
        val adapter = recycler.adapter as VehicleAdapter
        // One holder is rebound for each position, so the binding returned is the one for the
        // matching vehicle.
        val holder = adapter.createViewHolder(recycler, 0)
        (0 until adapter.itemCount).first {
            adapter.onBindViewHolder(holder, it)
            // The test's vehicles show their name in the tAssetRegistration view. If no row
            // matches, first throws NoSuchElementException.
            holder.binding.tAssetRegistration.text == name
        }
        return holder.binding
    }
}
