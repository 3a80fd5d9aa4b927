/*
 * Turns repository flows into LiveData for a vehicle filter screen and sorts asset lists into
 * buckets keyed by movement status or vehicle type. The two fetch methods launch collectors in
 * viewModelScope, so results reach the LiveData getters as the flows emit, and collection stops
 * when the ViewModel is cleared. The two aggregate methods work only on the list the caller passes
 * in and share no state with the fetch side.
 */
package com.lorvarix.connect.rapide.vehicle.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvarix.connect.rapide.common.VehicleUtils
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.util.Logger
import com.lorvarix.connect.rapide.vehicle.repository.VehicleRepository
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch

class VehicleFilterViewModel(
    private val context: Context,
    private val prefs: SharedPreferences,
    private val savedStateHandle: SavedStateHandle,
    private val vehicleRepository: VehicleRepository
) : ViewModel() {

    private val vehicleTypeLiveData = MutableLiveData<List<Asset>>()
    fun observeVehicleTypeData(): LiveData<List<Asset>> = vehicleTypeLiveData

    private val filterButtonsLiveData = MutableLiveData<List<Asset>>()
    fun observeFilterButtonData(): LiveData<List<Asset>> = filterButtonsLiveData

    fun getEVandColdChain(groupName: String) {
        viewModelScope.launch {
            val evFlow = vehicleRepository.getVehicleTypeInGroup("EV", groupName)
            val coldChainFlow = vehicleRepository.getVehiclesWithColdChainInGroup(groupName)

            // zip pairs the nth emission of each flow and ends when either flow ends, so nothing
            // is posted until both have emitted once; for EV [A, B] and cold chain [B, C] the
            // result is [A, B, C].
            evFlow.zip(coldChainFlow) { evData, coldData ->
                val combinedList = mutableListOf<Asset>()
                // EV assets come first; an asset present in both results is kept once.
                combinedList.addAll(evData)
                combinedList.addAll(coldData.filter { cold -> evData.none { it.assetId == cold.assetId } })
                combinedList
            }.collect {
                vehicleTypeLiveData.value = it
            }
        }
    }

    fun getFilteredVehicleTypeItems(groupName: String, filteredVehicleType: List<String>) {
        viewModelScope.launch {
            // Each emission replaces the whole button list, and every call starts one more
            // collector.
            vehicleRepository.getFilteredVehicleTypes(groupName, filteredVehicleType).collect {
                filterButtonsLiveData.value = it
            }
        }
    }

    fun aggregateEventTypes(vehicles: List<Asset>): Map<String, List<Asset>?> {
        // The buckets are created before the loop and returned even when empty, so callers see all
        // five keys.
        val eventTypes = mutableMapOf<String, MutableList<Asset>?>(
            Pair("driving", mutableListOf()),
            Pair("idling", mutableListOf()),
            Pair("stopped", mutableListOf()),
            Pair("moved", mutableListOf()),
            Pair("not moved", mutableListOf())
        )

        try {
            for (asset in vehicles) {
                // An asset goes under its own event type only when it counts as moved: eventType
                // "idling" with moved string "moved" lands in both "idling" and "moved", while a
                // "not moved" asset lands only in "not moved".
                asset.eventType?.let {
                    if (eventTypes.containsKey(it)) {
                        val list = eventTypes[it]
                        if (VehicleUtils.getVehicleMovedString(asset) == "moved") {
                            list?.add(asset)
                        }
                    }
                }
                val list = eventTypes[VehicleUtils.getVehicleMovedString(asset)]
                list?.add(asset)
            }
        } catch (e: Exception) {
            // An exception stops the loop, but the buckets filled so far are still returned.
            Logger.e("MConnect", "VehicleViewModel.aggregateEventTypes error: ", e)
        }
        return eventTypes
    }

    fun aggregateVehicleType(vehicles: List<Asset>): Map<String, List<Asset>> {
        val vehicleTypes: MutableMap<String, MutableList<Asset>> = mutableMapOf(
            Pair("EV", mutableListOf()),
            Pair("coldChainTemperature", mutableListOf())
        )

        for (asset in vehicles) {
            asset.energyType?.let {
                if (vehicleTypes.containsKey(it)) {
                    val list = vehicleTypes[it]
                    list?.add(asset)
                }
            }

            if (asset.inputEvents?.isNotEmpty() == true) {
                asset.inputEvents?.let {
                    // Only the first input event's key is checked, so a matching key in a later
                    // event is ignored.
                    val inputEventKey = it[0]?.eventKey
                    if (inputEventKey != null && vehicleTypes.containsKey(inputEventKey)) {
                        vehicleTypes[inputEventKey]?.add(asset)
                    }
                }
            }
        }

        // Only keep the vehicle types that have at least one vehicle
        val updatedVehicles: MutableMap<String, List<Asset>> = mutableMapOf()
        for (entry in vehicleTypes) {
            val size = entry.value.size
            if (size > 0) {
                updatedVehicles[entry.key] = entry.value
            }
        }
        return updatedVehicles
    }
}
