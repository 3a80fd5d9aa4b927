/*
 * Walks the search flow through AppHost. Touching the map screen's search field navigates to the
 * search destination, and typing into that page's own field fills a list of sections. texts reads
 * each child as either a section header or a result line. The test checks section order, the bold
 * match, the Show all and Hide toggle, the empty state when nothing matches, and that a result
 * opens its vehicle detail.
 */
package com.lorvarix.connect.rapide.home

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.home.ui.fragments.VehicleDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.host.AppHost

/** J16 on the fixture: from the list's search field to sections, show all / hide, the empty state and a detail. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class SearchJobTest {

    @Test
    fun aQueryListsVehiclesAndDriversAndAResultOpensItsDetail() {
        val host = AppHost()
        val map = host.signIn()
        // A synthetic ACTION_UP at (1, 1) is dispatched instead of performClick, so the field's
        // touch handling is what navigates.
        map.findViewById<View>(R.id.searchEditText)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertTrue(host.settleFrames { host.destination() == R.id.vehicleSearchFragment && host.current()?.view != null })
        val page = host.current()!!.requireView()
        val field = page.findViewById<EditText>(R.id.searchEditText)
        val results = page.findViewById<RecyclerView>(R.id.searchRecyclerView)
        // Headers have headerName and results have searchItemText; the elvis operator takes
        // whichever exists, so one list covers both kinds of row.
        fun texts() = results.children.map { (it.findViewById<TextView>(R.id.headerName) ?: it.findViewById(R.id.searchItemText)).text }.toList()

        // "a": Van 01, 02, 08, 09, 12 by name and GX-101-AA, GX-102-AB by registration; their five drivers.
        field.setText("a")
        // 13 is one Vehicles header, six vehicle rows, one Drivers header and five driver rows.
        // Only six of the seven matching vehicles are shown at first. More than 7 children means
        // rows past the first section are laid out.
        assertTrue(host.settleFrames { results.adapter!!.itemCount == 1 + 6 + 1 + 5 && results.childCount > 7 })
        assertEquals(listOf("Vehicles", "Drivers"), texts().filter { it == "Vehicles" || it == "Drivers" }.map { it.toString() })
        val van = texts().first { it.toString() == "Van 01" } as Spanned
        // single fails unless exactly one bold span exists; it must cover index 1 to 2 of "Van
        // 01", the matched "a".
        val bold = van.getSpans(0, van.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        assertEquals(1 to 2, van.getSpanStart(bold) to van.getSpanEnd(bold))
        // The toggle lives in the first child, the Vehicles header.
        val toggle = results.getChildAt(0).findViewById<TextView>(R.id.showAll)
        assertEquals("Show all (7)", toggle.text)
        toggle.performClick()
        // Show all adds the seventh vehicle, taking 13 items to 14; Hide takes it back out.
        assertTrue(host.settleFrames { results.adapter!!.itemCount == 14 && toggle.text == "Hide" })
        toggle.performClick()
        assertTrue(host.settleFrames { results.adapter!!.itemCount == 13 && toggle.text == "Show all (7)" })

        field.setText("zzz")
        // isShown is false when the list or any of its parents is hidden, so the empty state
        // replaces it.
        assertTrue(host.settleFrames { page.findViewById<View>(R.id.searchEmptyState).visibility == View.VISIBLE && !results.isShown })

        field.setText("Frigo 07")
        // Two children: the Vehicles header and the single match.
        assertTrue(host.settleFrames { results.isShown && results.childCount == 2 })
        results.getChildAt(1).findViewById<View>(R.id.search_item_layout).performClick()
        assertTrue(host.settleFrames { host.current() is VehicleDetailFragment })
        // The detail receives the matched vehicle's id under the assetId argument.
        assertEquals("V-1007", host.current()!!.requireArguments().getString("assetId"))
    }
}
