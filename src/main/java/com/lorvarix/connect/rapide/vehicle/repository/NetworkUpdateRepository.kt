package com.lorvarix.connect.rapide.vehicle.repository

import com.lorvarix.connect.rapide.common.SingleLiveEvent
import com.lorvarix.connect.rapide.util.NetworkState

/**
 * Both tracking calls return nothing and must run in a coroutine; callers follow their outcome
 * through networkState rather than a return value.
 */
interface NetworkUpdateRepository {
    /**
     * Gets the latest tracking data for Vehicles, filtered by the given filters.
     */
    suspend fun getDeltaUpdatesVehiclesLiveTracking(filters: Map<String, String>)

    /**
     * Gets the complete latest tracking data for Vehicles.
     */
    suspend fun getCompleteVehiclesLiveTracking()

    /**
     * get the no of updated items
     */
    fun getUpdatedItemsCount(): Int

    /**
     * Resets the network request state.
     */
    fun resetNetworkRequestState()

    /**
     * NetworkState of the tracking requests
     */
    val networkState: SingleLiveEvent<NetworkState>
}
