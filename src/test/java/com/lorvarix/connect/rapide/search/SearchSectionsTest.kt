/*
 * Inserts three assets into Room, builds VehicleSearchViewModel over SearchFilterRepositoryImpl
 * and collects every map that observeFilteredResults emits. The local search function calls
 * filterResults, idles the main looper until a new map arrives or 10 s pass, and reduces each
 * section to "name/driver" strings. The second test drives VehicleSearchAdapter directly, where
 * positions run flat through section headers and rows.
 */
package com.lorvarix.connect.rapide.search

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.home.ui.adapter.VehicleSearchAdapter
import com.lorvarix.connect.rapide.home.ui.interfaces.OnSearchResultListener
import com.lorvarix.connect.rapide.home.ui.interfaces.OnVehicleClickListener
import com.lorvarix.connect.rapide.search.repository.SearchFilterRepositoryImpl
import com.lorvarix.connect.rapide.search.viewmodel.VehicleSearchViewModel
import com.lorvarix.connect.rapide.vehicle.asset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.host.AppHost

/** The search's sections: vehicles by name (and registration), drivers, empty sections dropped. */
@RunWith(RobolectricTestRunner::class)
class SearchSectionsTest {

    @Test
    fun sectionsHoldTheMatchesAndEmptyOnesAreDropped() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val database = GlobalContext.get().get<AppDatabase>()
        runBlocking(Dispatchers.IO) {
            // Van 01, EV 04 and Truck 10, where only Truck 10 has no driver.
            database.assetDao()._insertAll(listOf(
                asset("1", "G", "driving", name = "Van 01", registration = "GX-101-AA", driver = "Camille Durand"),
                asset("2", "G", "stopped", name = "EV 04", registration = "EV-404-EF", driver = "Inès Petit"),
                asset("3", "G", "stopped", name = "Truck 10", registration = "HB-110-QR", driver = null),
            ))
        }
        val model = VehicleSearchViewModel(SearchFilterRepositoryImpl(database))
        val seen = mutableListOf<Map<String, List<com.lorvarix.connect.rapide.common.room.entity.Asset>>>()
        // observeForever needs no lifecycle, so the observer stays for the rest of the test and
        // also catches later emissions.
        model.observeFilteredResults().observeForever { seen += it }
        fun search(query: String): Map<String, List<String>> {
            // Remembering the size makes the wait stop only on an emission caused by this query.
            val before = seen.size
            model.filterResults(context, query)
            val deadline = System.currentTimeMillis() + 10_000
            // Sleeps and idles in turn, so results posted to the main looper are delivered while
            // the loop waits.
            while (seen.size == before && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            // If nothing new arrived before the deadline, last() returns the previous query's map,
            // which the assertion then rejects.
            return seen.last().mapValues { (_, v) -> v.map { it.name + "/" + it.driverName } }
        }
        // A registration that matches too is listed as a second row named by it.
        assertEquals(
            mapOf("Vehicles" to listOf("Van 01/Camille Durand", "GX-101-AA/Camille Durand"), "Drivers" to listOf("Van 01/Camille Durand")),
            search("a")
        )
        // The "v" query matches the names Van 01 and EV 04 and the registration EV-404-EF. No
        // driver name contains a v, so the Drivers section is dropped.
        assertEquals(mapOf("Vehicles" to listOf("Van 01/Camille Durand", "EV 04/Inès Petit", "EV-404-EF/Inès Petit")), search("v"))
        // A null driver appears as "null" when it is concatenated.
        assertEquals(mapOf("Vehicles" to listOf("Truck 10/null")), search("truck"))
        // With no matches at all, every section is dropped and the map is empty.
        assertEquals(mapOf<String, List<String>>(), search("zzz"))
        // A change to the vehicles answers the current query only, not the earlier ones.
        val after = seen.size
        // Van 04 would match "a" or "v", but the current query is "zzz".
        runBlocking(Dispatchers.IO) { database.assetDao()._insertAll(listOf(asset("4", "G", "driving", name = "Van 04"))) }
        AppHost().settle(2000)
        // Any emission after the insert must be empty. A non-empty one would mean an earlier query
        // had run again.
        assertEquals(listOf<Set<String>>(), seen.drop(after).filter { it.isNotEmpty() }.map { it.keys })
    }

    @Test
    fun resetCollapsesEachExpandedSection() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // One object serves both listener interfaces and ignores every click.
        val noClicks = object : OnVehicleClickListener, OnSearchResultListener {
            override fun vehicleClicked(asset: com.lorvarix.connect.rapide.common.room.entity.Asset, updateMap: Boolean) {}
            override fun onResultSearchClicked(searchResult: String) {}
        }
        val adapter = VehicleSearchAdapter(context, "v", noClicks, noClicks)
        val van = asset("1", "G", "driving", name = "Van 01")
        // Seven vehicles and one driver, all the same asset.
        adapter.submitSearchResults(mutableMapOf("Vehicles" to List(7) { van }, "Drivers" to listOf(van)))
        adapter.itemCount
        // Only the second section (its header after the first's 6 rows) is expanded.
        adapter.onHeaderClick(7)
        // Section 0 was never clicked, so it stays collapsed.
        assertEquals(listOf(false, true), listOf(adapter.isExpanded(0), adapter.isExpanded(7)))
        // Every expanded header must be collapsed afterwards.
        adapter.resetHeadersExpansions()
        assertEquals(listOf(false, false), listOf(adapter.isExpanded(0), adapter.isExpanded(7)))
    }
}
