/*
 * Declares Retrofit suspend endpoints, scoped by customer id, for vehicle journey details,
 * tracking history and live tracking. Each call returns the raw Retrofit Response, so callers
 * check the status and body themselves. Extra query parameters pass through a filter map.
 */
package com.lorvarix.connect.rapide.vehicledetails.network

import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetailData
import com.lorvarix.connect.rapide.vehicledetails.model.VehicleDetailData

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface VehicleDetailsAPIService {

    /**
     * Each filter map entry becomes its own query parameter, with its value turned into text.
     */
    @GET("/connect-webservices/services/public/v1/customer/{customerId}/journey/detail/vehicle")
    suspend fun getVehicleDetails(
        @Path("customerId") customerId: String = "",
        @QueryMap filters: Map<String, @JvmSuppressWildcards Any> = mapOf()
    ): Response<VehicleDetailData>

    @GET("/connect-webservices/services/public/v1/customer/{customerId}/tracking/history/vehicle")
    suspend fun getJourneyDetails(
        @Path("customerId") customerId: String = "",
        @QueryMap filters: Map<String, @JvmSuppressWildcards Any> = mapOf()
    ): Response<JourneyDetailData>

    /**
     * Retrofit sends each vehicleIds element as a repeated vehicleIds query parameter, and speed
     * hiding is on unless the caller turns it off.
     */
    @GET("/connect-webservices/services/public/v1/customer/{customerId}/tracking/live")
    suspend fun getVehiclesUpdates(
        @Path("customerId") customerId: String = "",
        @Query("pageIndex") pageIndex: Int = 0,
        @Query("vehicleIds") vehicleIds: MutableList<String>,
        @Query("hideSpeedIfSpeedSensitive") hideSpeedIfSpeedSensitive: Boolean = true,
        @QueryMap filters: Map<String, @JvmSuppressWildcards Any> = mapOf()
    ): Response<List<Asset>>
}
