/*
 * Checks rules in VehicleViewModel and VehicleFilterViewModel: how filter chips are split between
 * events and statuses, how filters restored from a SavedStateHandle are kept, and how groups,
 * event chips and vehicle-type chips are counted. Both view models get a reflective
 * VehicleRepository proxy that answers from a map the test sets. The main looper is idled after a
 * call, so work posted there runs before the assertions.
 */
package com.lorvarix.connect.rapide.vehicle.viewmodel

import android.content.Context
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.coroutines.DispatcherProvider
import com.lorvarix.connect.rapide.vehicle.asset
import com.lorvarix.connect.rapide.vehicle.repository.VehicleRepository
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The view models' rules under the chips and the group sheet. */
@RunWith(RobolectricTestRunner::class)
class VehicleRulesTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("rules", Context.MODE_PRIVATE)
    /**
     * Records the second and third arguments of each getFilteredItems call, which are the event
     * and status lists the view model sent.
     */
    private val filterCalls = mutableListOf<Pair<Any?, Any?>>()

    /**
     * Maps a method name to the assets the proxy answers with; set it before a call to feed the
     * view model.
     */
    private var answers = emptyMap<String, List<Asset>>()

    // A repository that answers each query with its [answers] (no vehicles by default) and records the event/status split.
    private val repository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VehicleRepository::class.java)) { _, method, args ->
        if (method.name == "getFilteredItems") filterCalls += args[1] to args[2]
        // Every method gets a flow of one list, which is empty when answers has no entry for its
        // name.
        flowOf(answers[method.name] ?: emptyList())
    } as VehicleRepository

    @Test
    fun movedAndNotMovedGoAsStatusesAndCancelEachOther() {
        val model = VehicleViewModel(context, prefs, SavedStateHandle(), repository, DispatcherProvider())
        // Clears the chips, adds the given ones in order, asks for items and idles the main looper
        // so the query reaches the proxy. It then returns the split that was recorded.
        fun split(vararg chips: String): Pair<Any?, Any?> {
            model.getFilteredEvents().toList().forEach(model::removeFromFilteredEvents)
            chips.forEach(model::addToFilteredEvents)
            model.getFilteredItems()
            shadowOf(Looper.getMainLooper()).idle()
            return filterCalls.last()
        }
        // moved goes to statuses and driving to events. When moved and not moved are both chosen,
        // neither status is sent and only idling remains.
        assertEquals(listOf("driving") to listOf("moved"), split("driving", "moved"))
        assertEquals(emptyList<String>() to listOf("not moved"), split("not moved"))
        assertEquals(listOf("idling") to emptyList<String>(), split("moved", "idling", "not moved"))
    }

    /** J13, J14: filters restored from saved state are kept when another one is added. */
    @Test
    fun restoredFiltersStayInTheSavedState() {
        // Saved_events and Vehicle_type are the keys the view model reads its restored filters
        // from; new chips are appended after the restored ones.
        val saved = SavedStateHandle(mapOf("Saved_events" to arrayListOf("stopped"), "Vehicle_type" to arrayListOf("EV")))
        val model = VehicleViewModel(context, prefs, saved, repository, DispatcherProvider())
        model.addToFilteredEvents("idling")
        model.addToFilteredVehicleType("coldChainTemperature")
        assertEquals(listOf("stopped", "idling"), saved.get<List<String>>("Saved_events"))
        assertEquals(listOf("EV", "coldChainTemperature"), saved.get<List<String>>("Vehicle_type"))
    }

    @Test
    fun groupsFollowAnyInOrderOfFirstAppearance() {
        val model = VehicleViewModel(context, prefs, SavedStateHandle(), repository, DispatcherProvider())
        val fleet = listOf(asset("1", "North", "driving"), asset("2", "South", "idling"), asset("3", " ", "stopped"), asset("4", "North", "stopped"))
        // Any comes first with every vehicle, including the one whose group is blank. The blank
        // group gets no entry of its own, and North precedes South because it appears first.
        val groups = model.aggregateGroupTypes(fleet)
        assertEquals(listOf("Any" to 4, "North" to 2, "South" to 1), groups.map { it.key to it.value.size })
    }

    @Test
    fun chipCountsSplitTodayFromEarlierAndTypesShowOnlyWhenPresent() {
        val model = VehicleFilterViewModel(context, prefs, SavedStateHandle(), repository)
        val fleet = listOf(
            asset("1", "G", "stopped"), asset("2", "G", "stopped", today = false), asset("3", "G", "ping"),
            asset("4", "G", "driving", energy = "EV"), asset("5", "G", "idling", energy = "PHEV"),
        )
        // Event chips count only today's vehicles. Asset 2 is stopped on an earlier day, so it
        // appears under not moved instead. The ping from asset 3 has no chip of its own but counts
        // as moved.
        val counts = model.aggregateEventTypes(fleet).mapValues { (_, v) -> v!!.map { it.assetId } }
        assertEquals(
            mapOf("driving" to listOf("4"), "idling" to listOf("5"), "stopped" to listOf("1"),
                "moved" to listOf("1", "3", "4", "5"), "not moved" to listOf("2")),
            counts
        )
        // A PHEV gives no type chip; only EV and the cold-chain input key do.
        assertEquals(mapOf("EV" to listOf("4")), model.aggregateVehicleType(fleet).mapValues { (_, v) -> v.map { it.assetId } })
        val cold = listOf(asset("6", "G", "stopped", inputKey = "coldChainTemperature"), asset("7", "G", "stopped", energy = "EV"))
        assertEquals(mapOf("EV" to 1, "coldChainTemperature" to 1), model.aggregateVehicleType(cold).mapValues { it.value.size })

        // An EV with a cold-chain event is in both of the repository's answers and counts once under each chip.
        val both = asset("8", "G", "driving", energy = "EV", inputKey = "coldChainTemperature")
        // Asset 8 is in both answers, so each chip should count it once: EV holds 8 and 7, and the
        // cold chain holds 6 and 8.
        answers = mapOf("getVehicleTypeInGroup" to listOf(both, cold[1]), "getVehiclesWithColdChainInGroup" to listOf(cold[0], both))
        // Queries both repository methods for group G; after idling, the merged list is read back
        // from observeVehicleTypeData.
        model.getEVandColdChain("G")
        shadowOf(Looper.getMainLooper()).idle()
        val types = model.aggregateVehicleType(model.observeVehicleTypeData().value!!)
        assertEquals(mapOf("EV" to 2, "coldChainTemperature" to 2), types.mapValues { it.value.size })
    }
}
