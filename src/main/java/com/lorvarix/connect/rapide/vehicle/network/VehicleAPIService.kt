/*
 * Declares the Retrofit calls for live vehicle tracking under one customer path. getAllVehicles
 * fetches one page of assets by index, while updateVehicles asks the latest endpoint for a
 * TrackingResponseDTO. Both send hideSpeedIfSpeedSensitive as true unless told otherwise, and both
 * append any extra filters as query parameters.
 */
package com.lorvarix.connect.rapide.vehicle.network

import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.vehicle.model.TrackingResponseDTO
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit service for vehicle live tracking.
 */
interface VehicleAPIService {

    /**
     * Gets the live tracking data of all vehicles, one page at a time.
     */
    @GET("/connect-webservices/services/public/v1/customer/{customerId}/tracking/live")
    suspend fun getAllVehicles(
        @Path("customerId") customerId: String = "",
        @Query("pageIndex") pageIndex: Int = 0,
        @Query("hideSpeedIfSpeedSensitive") hideSpeedIfSpeedSensitive: Boolean = true,
        @QueryMap filters: Map<String, @JvmSuppressWildcards Any> = emptyMap()
    ): Response<List<Asset>>

    /**
     * This call takes no page index, and its filters map holds only string values, so callers must
     * convert values before passing them.
     */
    @GET("/connect-webservices/services/public/v1/customer/{customerId}/tracking/live/latest")
    suspend fun updateVehicles(
        @Path("customerId") customerId: String = "",
        @Query("hideSpeedIfSpeedSensitive") hideSpeedIfSpeedSensitive: Boolean = true,
        @QueryMap filters: Map<String, String> = emptyMap()
    ): Response<TrackingResponseDTO>
}
