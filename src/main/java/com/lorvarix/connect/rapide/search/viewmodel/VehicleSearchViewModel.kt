package com.lorvarix.connect.rapide.search.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.search.repository.SearchFilterRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VehicleSearchViewModel(private val searchFilterRepository: SearchFilterRepository) :
    ViewModel() {

    private val filteredLiveData = MutableLiveData<Map<String, List<Asset>>>()
    fun observeFilteredResults(): LiveData<Map<String, List<Asset>>> {
        return filteredLiveData
    }

    private var searchJob: Job? = null

    /**
     * Each emission from the repository flow replaces the whole LiveData value. A new query cancels
     * the previous query's collection; the last one stops when the ViewModel is cleared.
     */
    fun filterResults(context: Context, query: String) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            searchFilterRepository.getFilterResults(
                context, query
            ).collect { searchFilterResults ->
                // Keep only the groups that contain assets
                filteredLiveData.value = getFilteredMap(searchFilterResults)
            }
        }
    }

    /**
     * Returns a new map that drops groups whose list is null or empty, e.g. {A=[x], B=[]} gives
     * {A=[x]}. mutableMapOf keeps the input's iteration order.
     */
    private fun getFilteredMap(filtered: Map<String, List<Asset>>): Map<String, List<Asset>> {
        val modifiedMap = mutableMapOf<String, List<Asset>>()
        for ((group, assets) in filtered) {
            when {
                !assets.isNullOrEmpty() -> {
                    modifiedMap[group] = assets
                }
            }
        }
        return modifiedMap
    }


}
