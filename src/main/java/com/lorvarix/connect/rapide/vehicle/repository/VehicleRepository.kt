package com.lorvarix.connect.rapide.vehicle.repository

import com.lorvarix.connect.rapide.common.room.entity.Asset
import kotlinx.coroutines.flow.Flow

/**
 * Every query suspends and returns a Flow of asset lists, so it must be called from a coroutine
 * and its result collected. getFilteredEventItems and getFilteredItems take identical parameter
 * lists, so the compiler cannot catch a call made to the wrong one; choose by name.
 */
interface VehicleRepository {
    /**
     * Gets the list of all vehicles.
     */
    suspend fun getAllVehiclesData(): Flow<List<Asset>>

    /**
     * Get Filtered Items as per given event types
     */
    suspend fun getFilteredEventItems(
        groupName: String,
        eventTypes: List<String>,
        statuses: List<String>,
    ): Flow<List<Asset>>

    /**
     * Get filtered items - group, event type and status filter
     */
    suspend fun getFilteredItems(
        groupName: String,
        eventTypes: List<String>,
        statuses: List<String>
    ): Flow<List<Asset>>

    /**
     * Get filtered items by group name and vehicle types
     */
    suspend fun getFilteredVehicleTypes(
        groupName: String,
        vehicleTypes: List<String>
    ): Flow<List<Asset>>

    /**
     * Get filtered items by vehicle type
     */
    suspend fun getVehicleType(
        vehicleType: String
    ): Flow<List<Asset>>

    /**
     * Get matching groupName and vehicleType
     */
    suspend fun getVehicleTypeInGroup(
        vehicleType: String,
        groupName: String
    ): Flow<List<Asset>>

    /**
     * Get filtered item - type as ColdChain
     */
    suspend fun getVehiclesWithColdChain(): Flow<List<Asset>>

    /**
     * Get matching groupName and vehicles - type as ColdChain
     */
    suspend fun getVehiclesWithColdChainInGroup(
        groupName: String,
    ): Flow<List<Asset>>

    /**
     * Get filtered items by vehicle type with cold chain
     */
    suspend fun getVehicleTypeWithColdChain(): Flow<List<Asset>>

    /**
     * Get matching groupName and vehicles by vehicle type with cold chain
     */
    suspend fun getVehicleTypeWithColdChainInGroup(
        groupName: String,
    ): Flow<List<Asset>>

    /**
     * Get filtered items by group name
     */
    suspend fun getVehiclesInGroup(
        groupName: String
    ): Flow<List<Asset>>
}
