/*
 * Fetches vehicle and journey details from the API for the customer id kept in preferences, reads
 * a cached asset from the Room database, and refreshes live tracking for one asset. Each network
 * call runs through the inherited execute, which wraps the answer in Results. Each method then
 * narrows that to what callers need: Success with the requested date range stamped on, Error, or,
 * for live tracking only, Loading. Live tracking sets the auth token first, so the request carries
 * it.
 */
package com.lorvarix.connect.rapide.vehicledetails.repository

import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData

import com.lorvarix.connect.rapide.common.model.Error
import com.lorvarix.connect.rapide.common.model.Loading
import com.lorvarix.connect.rapide.common.model.Results
import com.lorvarix.connect.rapide.common.model.Success
import com.lorvarix.connect.rapide.common.repository.BaseRepository
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.util.NetworkState
import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetailData
import com.lorvarix.connect.rapide.vehicledetails.model.VehicleDetailData
import com.lorvarix.connect.rapide.vehicledetails.network.VehicleDetailsAPIService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class VehicleDetailsRepositoryImpl(
    private val vehicleDetailsAPIService: VehicleDetailsAPIService,
    private val sharedPreferences: SharedPreferences,
    private val appDatabase: AppDatabase
) :
    BaseRepository(), VehicleDetailsRepository {
    /**
     * Returned as the same mutable instance, so callers can both observe it and post to it.
     */
    private val networkLiveData: MutableLiveData<NetworkState> = MutableLiveData()

    override fun getNetworkState(): MutableLiveData<NetworkState> {
        return networkLiveData
    }

    override suspend fun getVehicleDetails(filters: Map<String, Any>): Results<VehicleDetailData> {
        // An absent customerId falls back to the empty string and is sent as is.
        val customerId = sharedPreferences.getString("customerId", "")!!

        val results = execute(
            call = {
                vehicleDetailsAPIService.getVehicleDetails(customerId, filters)
            }
        )
        return when (results) {
            is Success -> {
                // The response object is changed in place and then rewrapped, so the returned data
                // carries the date range the caller asked for; a filter value of 7 would become
                // "7".
                val res = results.data
                // A missing key leaves the dates empty.
                res.startDate = filters["startDate"]?.toString() ?: ""
                res.endDate = filters["endDate"]?.toString() ?: ""
                Success(results.data)
            }
            is Error -> Error(results.error)
            else -> {
                // Any other Results variant, such as Loading, becomes a generic Error, so callers
                // only ever get Success or Error here.
                Error("Oops There was an Error")
            }
        }
    }

    override suspend fun getJourneyDetails(filters: Map<String, Any>): Results<JourneyDetailData> {
        val customerId = sharedPreferences.getString("customerId", "")!!
        val results = execute(
            call = {
                vehicleDetailsAPIService.getJourneyDetails(customerId, filters)
            }
        )
        return when (results) {
            is Success -> {
                val res = results.data
                // Same date stamping as in getVehicleDetails.
                res.startDate = filters["startDate"]?.toString() ?: ""
                res.endDate = filters["endDate"]?.toString() ?: ""
                Success(results.data)
            }
            is Error -> Error(results.error)
            else -> {
                Error("Oops There was an Error")
            }
        }
    }

    override suspend fun getVehicle(id: String): Flow<Asset> {
        val assetDao = appDatabase.assetDao()
        // The asset is read once, when this method is called, and the flow emits only that single
        // value; later database changes are not observed.
        return flowOf(assetDao.getAsset(id))
    }

    override suspend fun updateVehiclesLiveTracking(assetId: String): Results<Asset> {
        // The header is built as "<tokenType> <token>", so with no stored type and token "abc" it
        // becomes "Bearer abc". These values come from prefs, not from the constructor's
        // sharedPreferences.
        val tokenType = this.prefs.getString("tokenType", "Bearer")
        val accessToken = this.prefs.getString("token", "")!!
        auth.setToken("$tokenType $accessToken")
        val customerId = this.prefs.getString("customerId", "")!!
        // Only customer and asset ids are passed; the other parameters keep their defaults
        val results = this.execute(call = {
            this.vehicleDetailsAPIService.getVehiclesUpdates(
                customerId, vehicleIds = mutableListOf(assetId)
            )
        })
        if (results is Success) {
            // Only the first element is returned, since the request carries exactly one asset id;
            // an empty answer is Loading.
            results.data.firstOrNull()?.let { return Success(it) }
        }
        // An error is passed on; any other result is reported as Loading.
        if (results is Error) return results
        return Loading
    }

}
