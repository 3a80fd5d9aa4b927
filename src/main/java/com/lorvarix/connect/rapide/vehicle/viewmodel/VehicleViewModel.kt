package com.lorvarix.connect.rapide.vehicle.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.GoogleMap
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.SingleLiveEvent
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.coroutines.CoroutineDispatcherProvider
import com.lorvarix.connect.rapide.util.AppConst
import com.lorvarix.connect.rapide.vehicle.repository.VehicleRepository
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Key under which setGroupDataItems stores the current group in the saved state, and from which
 * getCachedGroup reads it back first.
 */
private const val GROUP_KEY = "Group_key"

/**
 * The groupName passed in is replaced during init, so it only matters as a starting value. Every
 * repository query reads groupName at the moment it launches, so it must be set before calling a
 * getter.
 */
class VehicleViewModel(
    private val context: Context,
    private val prefs: SharedPreferences,
    private val savedStateHandle: SavedStateHandle,
    private val vehicleRepository: VehicleRepository,
    private val dispatcherProvider: CoroutineDispatcherProvider,
    var groupName: String = "",
) : ViewModel() {

    private val filteredLiveData = MutableLiveData<List<Asset>>()
    private val allVehiclesLiveData = MutableLiveData<List<Asset>>()
    private val updateLiveData = MutableLiveData<List<Asset>>()
    private val groupLiveData = MutableLiveData<List<Asset>>()

    private val groupChangedLiveData = SingleLiveEvent<String>()
    /**
     * Shows whichever source emitted last, either the group list or the filtered list. A new group
     * load therefore replaces a filtered result on screen, and a filter result replaces the group
     * list.
     */
    private val vehicleLiveData = MediatorLiveData<List<Asset>>().apply {
        addSource(groupLiveData) { value = it }
        addSource(filteredLiveData) { value = it }
    }

    /**
     * These mirror lists are what gets written to the saved state. Each add or remove edits both
     * the mirror and the matching working list, so the two stay in step.
     */
    private var savedFilteredState = mutableListOf<Int>()
    private var savedFilteredEvent = mutableListOf<String>()
    private var savedVehicleType = mutableListOf<String>()
    private val FILTER_STATES_KEY = "Saved_button_List"
    private val EVENT_KEY = "Saved_events"
    private val VEHICLE_TYPE_KEY = "Vehicle_type"
    /**
     * Restored from the saved state if present, otherwise empty. init copies it into
     * savedFilteredEvent so the first later save still includes the restored entries.
     */
    private var filteredEvents: MutableList<String> =
        savedStateHandle.get<MutableList<String>>(EVENT_KEY) ?: ArrayList()
    private var filteredVehicleType: MutableList<String> =
        savedStateHandle.get<MutableList<String>>(VEHICLE_TYPE_KEY) ?: ArrayList()
    private var filteredList: MutableList<Asset> = ArrayList()

    init {
        // The mirrors start from the restored filters, so the next change saves them all.
        savedFilteredEvent.addAll(filteredEvents)
        savedVehicleType.addAll(filteredVehicleType)
        // The "any" label must be set first, because getCachedGroup falls back to the current
        // groupName when both the saved state and prefs hold a blank group.
        groupName = context.getString(R.string.any)
        groupName = getCachedGroup()
        // Must run after groupName is resolved, since the group query uses it.
        getVehiclesInGroup()
        getAllGroups()
    }

    fun observeFilterData() = filteredLiveData
    fun observeVehicleLiveData(): LiveData<List<Asset>> = vehicleLiveData

    fun observeRefreshData(): LiveData<List<Asset>> = updateLiveData

    fun observeVehicleGroupData(): LiveData<List<Asset>> = groupLiveData
    fun observeVehicleGroupChange(): LiveData<String> = groupChangedLiveData
    fun observeGroupData(): LiveData<List<Asset>> = allVehiclesLiveData

    /**
     * Counts entries, so a duplicate added twice counts twice. For example, events
     * ["idle","moved"] plus types ["truck"] gives 3.
     */
    fun getActiveFiltersCount() = filteredEvents.size +
            filteredVehicleType.size

    /**
     * Each call launches a new collector that writes to updateLiveData, separate from the group
     * data that feeds vehicleLiveData.
     */
    fun getRefreshedData() {
        viewModelScope.launch {
            vehicleRepository.getVehiclesInGroup(groupName).collect {
                updateLiveData.value = it
            }
        }
    }

    // Retrieve the cached group saved. if null then pick what get in group selection.
    // if both happened to be null set it to any group
    private fun getCachedGroup(): String =
        savedStateHandle.get<String>(GROUP_KEY).takeIf { !it.isNullOrBlank() }
            ?: getGroupSelection().takeIf { !it.isNullOrBlank() } ?: groupName

    /**
     * Loads every vehicle regardless of groupName. aggregateGroupTypes can then build the group
     * choices from it.
     */
    private fun getAllGroups() {
        viewModelScope.launch {
            vehicleRepository.getAllVehiclesData().collect {
                allVehiclesLiveData.value = it
            }
        }
    }

    fun getVehiclesInGroup() {
        viewModelScope.launch {
            vehicleRepository.getVehiclesInGroup(groupName).collect {
                groupLiveData.value = it
            }
        }
    }

    /**
     * "moved" and "not moved" are sent as statuses and the rest as event types. combine emits only
     * once both flows have produced a value, then again on each update of either. The result keeps
     * vehicles that match both filters.
     */
    fun getFilteredItems() {
        viewModelScope.launch {

            val (event, status) = filteredEvents.splitToEventTypesAndStatuses()

            val filteredEventFlow = vehicleRepository.getFilteredItems(
                groupName,
                event, status
            )

            val filteredVehicleTypeFlow = vehicleRepository.getFilteredVehicleTypes(
                groupName, filteredVehicleType
            )

            filteredEventFlow.combine(filteredVehicleTypeFlow) { eventList, vehicleList ->
                getListResult(eventList, vehicleList)
            }.collect {
                filteredLiveData.value = it
            }
        }
    }

    /**
     * Applies only the vehicle-type filter, ignoring any selected events.
     */
    fun getFilteredVehicleType() {
        viewModelScope.launch {
            vehicleRepository.getFilteredVehicleTypes(
                groupName,
                filteredVehicleType
            ).collect {
                filteredLiveData.value = it
            }
        }
    }

    /**
     * Applies only the event and status filter, ignoring any selected vehicle types.
     */
    fun getFilteredEvent() {
        viewModelScope.launch {
            val (event, status) = filteredEvents.splitToEventTypesAndStatuses()
            vehicleRepository.getFilteredItems(
                groupName,
                event, status
            ).collect {
                filteredLiveData.value = it
            }
        }
    }

    /**
     * Returns the entries of vehicleTypeList whose assetId also appears in eventList, keeping
     * vehicleTypeList order. For example, event ids {1,2} and type ids {2,3} give [2]. If either
     * list is empty, the result is empty.
     */
    private fun getListResult(
        eventList: List<Asset>,
        vehicleTypeList: List<Asset>
    ): List<Asset> {

        // Return empty list when both lists are empty.
        if (eventList.isEmpty() && vehicleTypeList.isEmpty()) return emptyList()

        // Keyed by assetId, so the `in` check is a key lookup. When ids repeat, the last one wins.
        val eventSet = eventList.associateBy { it.assetId }
        return vehicleTypeList.filter { it.assetId in eventSet }
    }

    /**
     * Stores the group in the saved state so getCachedGroup restores it after the process is
     * recreated.
     */
    fun setGroupDataItems() {
        getVehiclesInGroup()
        savedStateHandle.set(GROUP_KEY, groupName)
    }

    /**
     * Replaces the mirror with the restored list. Call this before addSelectedFiltersToList;
     * otherwise the next save writes a list without the earlier saved ids.
     */
    fun getFilteredStates(): MutableList<Int> {
        val list = savedStateHandle.get<MutableList<Int>>(FILTER_STATES_KEY) ?: mutableListOf()
        savedFilteredState = list
        return list
    }

    fun getFilteredEvents() = filteredEvents

    fun getFilteredVehicleTypes() = filteredVehicleType

    /**
     * Duplicates are allowed, and the remove methods drop only the first matching entry.
     */
    fun addToFilteredEvents(event: String) {
        filteredEvents.add(event)
        savedFilteredEvent.add(event)
        savedStateHandle.set(EVENT_KEY, savedFilteredEvent)
    }

    fun removeFromFilteredEvents(event: String) {
        filteredEvents.remove(event)
        savedFilteredEvent.remove(event)
        savedStateHandle.set(EVENT_KEY, savedFilteredEvent)
    }

    fun addToFilteredVehicleType(vehicleType: String) {
        filteredVehicleType.add(vehicleType)
        savedVehicleType.add(vehicleType)
        savedStateHandle.set(VEHICLE_TYPE_KEY, savedVehicleType)
    }

    fun removeFromFilteredVehicleType(vehicleType: String) {
        filteredVehicleType.remove(vehicleType)
        savedVehicleType.remove(vehicleType)
        savedStateHandle.set(VEHICLE_TYPE_KEY, savedVehicleType)
    }

    fun addToFilteredList(items: List<Asset>) {
        filteredList.addAll(items)
    }

    fun removeFromFilteredList(items: List<Asset>) {
        filteredList.removeAll(items)
    }

    /**
     * remove takes the Int as a value, so it drops the first equal id, not the item at that index.
     */
    fun addSelectedFiltersToList(filterId: Int) {
        savedFilteredState.add(filterId)
        savedStateHandle.set(FILTER_STATES_KEY, savedFilteredState)
    }

    fun removeSelectedFiltersFromList(filterId: Int) {
        savedFilteredState.remove(filterId)
        savedStateHandle.set(FILTER_STATES_KEY, savedFilteredState)
    }

    /**
     * Notifies observers once and persists the choice in prefs. It does not change groupName
     * itself.
     */
    fun saveGroupSelection(selectedGroup: String) {
        groupChangedLiveData.value = selectedGroup
        prefs.edit {
            putString("Selected_Group", selectedGroup)
        }
    }

    /**
     * Returns an empty string when nothing has been saved, which getCachedGroup treats as no
     * selection.
     */
    fun getGroupSelection(): String? {
        return prefs.getString("Selected_Group", "")
    }

    fun saveMapType(mapType: Int) {
        prefs.edit {
            putInt(AppConst.MAP_VIEW_MODE, mapType)
        }
    }

    /**
     * The saved value comes from saveMapType.
     */
    fun getMapType(): Int {
        // The default is the normal map type when no map mode has been saved.
        return prefs.getInt(AppConst.MAP_VIEW_MODE, GoogleMap.MAP_TYPE_NORMAL)
    }

    /**
     * The first entry, under the "any" label, holds all vehicles. Each non-blank groupName follows
     * in order of first appearance. For example, A(g1), B(no group), C(g1) gives {any:[A,B,C],
     * g1:[A,C]}.
     */
    fun aggregateGroupTypes(vehicles: List<Asset>): Map<String, List<Asset>> {
        val result = LinkedHashMap<String, MutableList<Asset>>()

        result[context.getString(R.string.any)] = vehicles.toMutableList()

        for (vehicle in vehicles) {
            vehicle.groupName?.takeIf { it.isNotBlank() }?.let {
                if (result.containsKey(it)) {
                    result[it]?.add(vehicle)
                } else {
                    result[it] = mutableListOf(vehicle)
                }
            }
        }

        return result
    }

    /**
     * Copies the list so the caller's filters are untouched. Only the first "moved" or "not moved"
     * occurrence is moved out of the event list.
     */
    private fun List<String>.splitToEventTypesAndStatuses(): Pair<List<String>, List<String>> {
        val event = ArrayList<String>()
        val status = ArrayList<String>()
        event.addAll(this)

        if (event.contains("moved")) {
            event.remove("moved")
            status.add("moved")
        }

        if (event.contains("not moved")) {
            event.remove("not moved")
            status.add("not moved")
        }

        // if both moved and not moved exist, act on them as their filter was never applied
        if (status.contains("moved") && status.contains("not moved")) {
            status.clear()
        }

        return event to status
    }

}
