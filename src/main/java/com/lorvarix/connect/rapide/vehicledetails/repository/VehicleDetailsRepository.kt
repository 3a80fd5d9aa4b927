/*
 * Declares the data source for vehicle details, journey history and live asset tracking. Fetches
 * wrap their outcomes in Results, and network state is exposed as mutable LiveData.
 */
package com.lorvarix.connect.rapide.vehicledetails.repository

import androidx.lifecycle.MutableLiveData

import com.lorvarix.connect.rapide.common.model.Results
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.util.NetworkState
import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetailData
import com.lorvarix.connect.rapide.vehicledetails.model.VehicleDetailData

import kotlinx.coroutines.flow.Flow

interface VehicleDetailsRepository {
    fun getNetworkState(): MutableLiveData<NetworkState>

    suspend fun getVehicleDetails(filters: Map<String, Any>): Results<VehicleDetailData>

    suspend fun getJourneyDetails(filters: Map<String, Any>): Results<JourneyDetailData>

    suspend fun updateVehiclesLiveTracking(assetId: String): Results<Asset>

    /**
     * Suspends to build a Flow that emits the asset for this id.
     */
    suspend fun getVehicle(id: String): Flow<Asset>
}
