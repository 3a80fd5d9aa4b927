/*
 * Checks which assets VehicleRepositoryImpl's filtered queries return, run on the AppDatabase
 * taken from Koin. fleet() inserts four assets in two groups plus two cold-chain rows. Each
 * assertion runs a repository query, takes its first emission and compares the sorted asset ids,
 * so the query's row order does not matter. Group Any stands for every group.
 */
package com.lorvarix.connect.rapide.vehicle.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.common.room.entity.ColdChain
import com.lorvarix.connect.rapide.vehicle.asset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The repository's choice of query by group, events, statuses and vehicle types, on the app's database. */
@RunWith(RobolectricTestRunner::class)
class VehicleRepositoryImplTest {

    private val database = GlobalContext.get().get<AppDatabase>()
    private val repository = VehicleRepositoryImpl(ApplicationProvider.getApplicationContext<Context>(), database)

    /**
     * Runs the query on the IO dispatcher, blocking until its flow's first list arrives.
     */
    private fun ids(query: suspend VehicleRepositoryImpl.() -> Flow<List<com.lorvarix.connect.rapide.common.room.entity.Asset>>) =
        runBlocking(Dispatchers.IO) { repository.query().first().map { it.assetId }.sorted() }

    private fun fleet() = runBlocking(Dispatchers.IO) {
        // A1 and A2 are in North, A3 and A4 in South. A3 alone is flagged today = false, A1 and A3
        // are EVs, and A2 and A3 get ColdChain rows below.
        database.assetDao()._insertAll(listOf(
            asset("A1", "North", "stopped", energy = "EV"),
            asset("A2", "North", "driving"),
            asset("A3", "South", "stopped", today = false, energy = "EV"),
            asset("A4", "South", "idling"),
        ))
        database.coldChainDao()._insert(ColdChain(2, "A2", "coldChainTemperature"))
        database.coldChainDao()._insert(ColdChain(3, "A3", "coldChainTemperature"))
    }

    @Test
    fun eventsAndStatusesPickTheQueryForTheGroup() {
        fleet()
        fun items(group: String, events: List<String>, statuses: List<String>) = ids { getFilteredItems(group, events, statuses) }
        assertEquals(listOf("A1", "A2", "A3", "A4"), items("Any", listOf(), listOf()))
        // An event type alone keeps today's vehicles only.
        assertEquals(listOf("A1"), items("Any", listOf("stopped"), listOf()))
        // moved keeps today's vehicles A1, A2 and A4, while not moved keeps A3. Combined with
        // stopped, not moved still returns A3, the stopped vehicle from an earlier day.
        assertEquals(listOf("A1", "A2", "A4"), items("Any", listOf(), listOf("moved")))
        assertEquals(listOf("A3"), items("Any", listOf(), listOf("not moved")))
        assertEquals(listOf("A3"), items("Any", listOf("stopped"), listOf("not moved")))
        assertEquals(listOf("A1", "A2"), items("North", listOf(), listOf()))
        assertEquals(listOf("A1"), items("North", listOf("stopped"), listOf()))
        assertEquals(listOf("A3"), items("South", listOf(), listOf("not moved")))
        // Within South, idling combined with moved leaves only A4.
        assertEquals(listOf("A4"), items("South", listOf("idling"), listOf("moved")))
        // Two event types together: vehicles of either.
        assertEquals(listOf("A1", "A4"), items("Any", listOf("stopped", "idling"), listOf()))
        // Adding moved to stopped and idling changes nothing, since both matches are today's.
        assertEquals(listOf("A1", "A4"), items("Any", listOf("stopped", "idling"), listOf("moved")))
        assertEquals(listOf("A4"), items("South", listOf("stopped", "idling"), listOf()))
        assertEquals(listOf("A3"), items("South", listOf("stopped", "idling"), listOf("not moved")))
    }

    @Test
    fun vehicleTypesPickTheQueryForTheGroup() {
        fleet()
        fun types(group: String, vararg types: String) = ids { getFilteredVehicleTypes(group, types.toList()) }
        // EV alone matches A1 and A3; the cold-chain type matches A2 and A3 through their
        // ColdChain rows.
        assertEquals(listOf("A1", "A3"), types("Any", "EV"))
        assertEquals(listOf("A1"), types("North", "EV"))
        assertEquals(listOf("A2", "A3"), types("Any", "coldChainTemperature"))
        assertEquals(listOf("A2"), types("North", "coldChainTemperature"))
        // Both types together keep only vehicles that have both, which is A3. A3 is in South, so
        // North gives none.
        assertEquals(listOf("A3"), types("Any", "EV", "coldChainTemperature"))
        assertEquals(listOf<String>(), types("North", "EV", "coldChainTemperature"))
        // With no type given, the whole group is returned.
        assertEquals(listOf("A3", "A4"), types("South"))
        assertEquals(listOf("A1", "A2", "A3", "A4"), types("Any"))
    }
}
