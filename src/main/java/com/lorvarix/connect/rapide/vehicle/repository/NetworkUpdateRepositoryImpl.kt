package com.lorvarix.connect.rapide.vehicle.repository

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import com.lorvarix.connect.rapide.base.RemoteConfigManager
import com.lorvarix.connect.rapide.common.SingleLiveEvent
import com.lorvarix.connect.rapide.common.VehicleUtils
import com.lorvarix.connect.rapide.common.exception.RefreshTokenException
import com.lorvarix.connect.rapide.common.model.Error
import com.lorvarix.connect.rapide.common.model.Loading
import com.lorvarix.connect.rapide.common.model.Success
import com.lorvarix.connect.rapide.common.repository.BaseRepository
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.mixpanel.Mixpanel
import com.lorvarix.connect.rapide.util.Logger
import com.lorvarix.connect.rapide.util.NetworkState
import com.lorvarix.connect.rapide.vehicle.model.TrackingResponseDTO
import com.lorvarix.connect.rapide.vehicle.network.VehicleAPIService
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class NetworkUpdateRepositoryImpl(
    private val context: Context,
    private val appDatabase: AppDatabase,
    private val vehicleAPIService: VehicleAPIService,
) : BaseRepository(),
    NetworkUpdateRepository {

    private val networkLiveData = SingleLiveEvent<NetworkState>()

    /**
     * Volatile so that a flag written on the IO dispatcher is seen by callers on other threads
     * before they start a new request.
     */
    @Volatile
    private var isRequestInProgress = false
    /**
     * Only the delta path writes this; a full fetch leaves the previous count in place.
     */
    private var updatedCount: Int = 0

    companion object {
        private const val MAX_FAILURES = 2
    }

    override suspend fun getCompleteVehiclesLiveTracking() = withContext(dispatcherProvider.io()) {
        requestFullDataAndSaveToDB()
    }

    override suspend fun getDeltaUpdatesVehiclesLiveTracking(filters: Map<String, String>) = withContext(dispatcherProvider.io()) {
        requestDeltaUpdatesAndUpdateDB(filters)
    }

    override val networkState: SingleLiveEvent<NetworkState> get() {
        return networkLiveData
    }

    override fun getUpdatedItemsCount(): Int {
        return this.updatedCount
    }

    /**
     * Clears the flag without stopping a request that is still running, so a new request may start
     * alongside it.
     */
    override fun resetNetworkRequestState() {
        isRequestInProgress = false
    }

    /**
     * Performs a complete tracking data fetch from the network, saves it to the local database, and sets network state for monitoring.
     * Failed attempts are retried after a remotely configured interval; errors and states are reported through the network state.
     */
    suspend fun requestFullDataAndSaveToDB() {
        // Prevent concurrent or duplicate requests by using a state lock.
        if (isRequestInProgress) {
            return
        }

        isRequestInProgress = true // Lock the request state to prevent multiple calls.
        networkLiveData.postValue(NetworkState.LOADING) // Indicate loading state.
        Logger.d("MConnect", "requestAndSaveToDB") // Log the request initiation for debugging.

        // Retrieve authorization token and set it in the header.
        auth.token = "${prefs.getString("tokenType", "Bearer")} ${prefs.getString("token", "")!!}"

        var attempt = 0 // Track the number of retry attempts.
        // Stays true only when the loop ends by using up its attempts; Success and Error both
        // clear it before breaking.
        var maxAttemptsReached = true // Default to maximum attempts reached.

        // Counts from 0 to MAX_FAILURES inclusive, so an IOException can cause up to three tries,
        // i.e. two retries.
        while (attempt <= MAX_FAILURES) {
            try {
                val trackerResults = execute { vehicleAPIService.getAllVehicles(prefs.getString("customerId", "")!!) } // Fetch all vehicles from network.

                when (trackerResults) {
                    is Success -> {
                        // Upon success, save the data to the local database and update preferences with the processing time.
                        Logger.d("MConnect", "${javaClass.name} RESPONSE : SUCCESS")
                        prefs.edit {
                            // Stores a time 30 seconds before now. For example, 1,700,000,030,000
                            // is stored as 1,700,000,000,000. This happens before the database
                            // write.
                            putLong("processed_date_time", System.currentTimeMillis() - 30_000L)
                        }
                        maxAttemptsReached = false
                        saveToDatabase(trackerResults.data)
                        break // Exit loop on success.
                    }
                    is Error -> {
                        // If there's a network error, log it and break immediately.
                        Logger.d("MConnect", "${javaClass.name} RESPONSE : ERROR")
                        // An Error result ends the request at once. Only thrown IOExceptions lead
                        // to a retry.
                        networkLiveData.postValue(NetworkState.FAILED)
                        isRequestInProgress = false
                        maxAttemptsReached = false
                        break
                    }
                    is Loading -> {
                        Logger.d("MConnect", "${javaClass.name}LOADING")
                    }

                    else -> {
                        // No further action needed.
                    }
                }
            } catch (exception: IOException) {
                if (exception is RefreshTokenException) {

                    Mixpanel.trackError(exception.msg)
                    networkLiveData.postValue(NetworkState.REFRESH_TOKEN_INVALID)
                    // Ends the request, so no later state replaces this one before it is observed.
                    isRequestInProgress = false
                    return
                }

                // Read from remote config on every retry, so a changed interval applies to the
                // next wait.
                val retryInterval = RemoteConfigManager.getLong("android_vehicle_list_retry_interval_millis")
                delay(retryInterval) // Wait before retrying.
                ++attempt // Increment attempt count for retries.
            }
        }

        // If maximum retries are reached, log it and set the network state to indicate failure.
        if (maxAttemptsReached) {
            Logger.e("MConnect", "Reached Maximum retry attempts! ")
            networkLiveData.postValue(NetworkState.NETWORK_ERROR)
            isRequestInProgress = false
        }
    }

    private suspend fun saveToDatabase(data: List<Asset>) = withContext(dispatcherProvider.io()) {
        // Update assets with movement status and save to database
        val movedAssets = getMovedAssets(data)
        // Clears the whole table before inserting, so assets missing from the response are removed
        // locally.
        appDatabase.assetDao().nukeTable()
        appDatabase.assetDao().insertAll(movedAssets)

        // Release the lock and notify state update
        isRequestInProgress = false
        networkLiveData.postValue(NetworkState.LOADED)
    }

    /**
     * Determines whether the given asset meets the criteria to be considered valid for processing.
     *
     * This function checks if the asset has a non-null date and group name. It also verifies that
     * the asset has either valid latitude and longitude coordinates or is marked as private.
     *
     * @param asset The asset (vehicles) that needs to be evaluated.
     * @return `true` if the asset is considered valid (i.e., has required fields and either valid
     *         coordinates or is private); otherwise, `false`.
     */
    private fun isAssetValid(asset: Asset): Boolean {
        // Valid means date and groupName are present, and both coordinates are present unless the
        // asset is private.
        return !(asset.date == null || // Check if the date is null.
            asset.groupName == null || // Check if the group name is null.
            ((
                asset.latitude == null ||
                    asset.longitude == null
            ) && !asset.privacy)
        ) // Check if latitude and longitude are missing and the asset is not private.
    }

    // Helper function to set the appropriate status for each asset
    private fun getMovedAssets(data: List<Asset>): ArrayList<Asset> {
        val assets: ArrayList<Asset> = arrayListOf()

        for (asset in data) {
            // The moved status is set on every input asset, including ones that are then left out.
            asset.moved = VehicleUtils.getVehicleMovedString(asset)
            if (isAssetValid(asset)) {
                assets.add(asset)
            }
        }

        return assets
    }

    // Delta Update
    suspend fun requestDeltaUpdatesAndUpdateDB(filters: Map<String, String>) {
        // Avoid concurrent requests by checking the lock first
        if (isRequestInProgress) {
            return
        }

        isRequestInProgress = true // Lock state while request is in progress
        networkLiveData.postValue(NetworkState.LOADING)
        Logger.d("MConnect", "requestDeltaUpdatesAndUpdateDB") // Log for debugging

        // Builds a header such as "Bearer abc123". The type defaults to "Bearer" when none is
        // stored.
        auth.token = "${prefs.getString("tokenType", "Bearer")} ${prefs.getString("token", "")!!}"

        // Read once before the loop, so every retry uses the same customer id.
        val customerId = prefs.getString("customerId", "")!!

        var retryCount = 0
        var maxAttemptsReached = true

        while (retryCount <= MAX_FAILURES) {
            try {
                // Asynchronous network request
                val trackerResults = execute {
                    vehicleAPIService.updateVehicles(
                        customerId,
                        filters = filters
                    )
                }

                when (trackerResults) {
                    is Success -> {
                        // Handle successful response and update the database
                        val result: TrackingResponseDTO = trackerResults.data
                        // An empty delta leaves the database and updatedCount unchanged but still
                        // releases the flag and reports LOADED.
                        if (result.items.size > 0) {
                            updateDB(result.items)
                        } else {
                            isRequestInProgress = false
                            networkLiveData.postValue(NetworkState.LOADED)
                        }

                        // Update processing time
                        val currentTimeMillis = System.currentTimeMillis()
                        prefs.edit {
                            // The timestamp is written after the database update, unlike the full
                            // fetch, and is backdated by the same 30 seconds.
                            putLong("processed_date_time", currentTimeMillis - 30_000L)
                        }
                        maxAttemptsReached = false // Successful update
                        break
                    }
                    is Error -> {
                        Logger.d("MConnect", "${javaClass.name} RESPONSE : ERROR")
                        networkLiveData.postValue(NetworkState.FAILED)
                        isRequestInProgress = false // Release the lock
                        maxAttemptsReached = false
                        break
                    }
                    is Loading -> {
                        Logger.d("MConnect", "${javaClass.name}LOADING")
                    }

                    else -> {}
                }
            } catch (exception: IOException) {
                if (exception is RefreshTokenException) {

                    Mixpanel.trackError(exception.msg)
                    networkLiveData.postValue(NetworkState.REFRESH_TOKEN_INVALID)
                    // Ends the request, so no later state replaces this one before it is observed.
                    isRequestInProgress = false
                    return
                }

                delay(
                    RemoteConfigManager.getLong(
                        "android_vehicle_list_retry_interval_millis"
                    )
                )
                ++retryCount
            }
        }

        if (maxAttemptsReached) {
            Logger.e("MConnect", "Reached Maximum retry attempts! ")
            // Reached Maximum retry attempts
            networkLiveData.postValue(NetworkState.NETWORK_ERROR)
            isRequestInProgress = false
        }
    }

    private suspend fun updateDB(data: List<Asset>) {
        // updatedCount is the value returned by updateAssets for the filtered list. Assets
        // rejected by isAssetValid are never passed to it.
        withContext(dispatcherProvider.io()) {
            // Update each asset with its status (whether it has moved or not)
            val updatedAssets = getMovedAssets(data)

            // Update database and handle the update count
            updatedCount = appDatabase.assetDao().updateAssets(updatedAssets)
            Log.d("MConnect", "$updatedCount VEHICLES UPDATED")

            // Release lock and notify network state
            isRequestInProgress = false
            networkLiveData.postValue(NetworkState.LOADED)
        }
    }
}
