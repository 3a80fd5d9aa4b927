/*
 * Chooses between a delta fetch and a full fetch of vehicle tracking data, and hands the work to
 * NetworkUpdateRepository, whose networkState is passed through for observers. The choice rests on
 * the processed_date_time value in epoch milliseconds, read from SharedPreferences; this class
 * only reads it. updateLiveTrackingData repeats that choice in a loop on a scope the caller owns,
 * while each fetch itself runs in viewModelScope.
 */
package com.lorvarix.connect.rapide.vehicle.viewmodel

import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvarix.connect.rapide.base.RemoteConfigManager
import com.lorvarix.connect.rapide.common.getUTCTime
import com.lorvarix.connect.rapide.common.isToday
import com.lorvarix.connect.rapide.common.moreThan12Hours
import com.lorvarix.connect.rapide.util.NetworkState
import com.lorvarix.connect.rapide.vehicle.repository.NetworkUpdateRepository
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * ViewModel that triggers vehicle tracking updates through the network update repository.
 */
class NetworkUpdateViewModel(
    private val networkUpdateRepository: NetworkUpdateRepository,
    private val prefs: SharedPreferences,
) : ViewModel() {

    private var progressStatus: LiveData<NetworkState> = networkUpdateRepository.networkState

    fun observeNetworkState(): LiveData<NetworkState> = progressStatus

    /**
     * Requests delta updates when the last processed time is recent and from today,
     * otherwise the full fleet data.
     */
    fun getTrackingData() {
        val processedTime = prefs.getLong("processed_date_time", 0L)
        val moreThan12Hours = moreThan12Hours(processedTime)
        val isToday = isToday(Date(processedTime))
        // A delta fetch runs only when both checks pass; otherwise the whole fleet is reloaded.
        if(!moreThan12Hours && isToday){
            viewModelScope.launch {
                networkUpdateRepository.getDeltaUpdatesVehiclesLiveTracking(getDeltaUpdateFilter())
            }
        }else{
            getFullFleetData()
        }
    }

    fun getFullFleetData(){
        viewModelScope.launch {
            networkUpdateRepository.getCompleteVehiclesLiveTracking()
        }
    }

    /**
     * Refreshes the tracking data repeatedly, at the remotely configured interval,
     * while the given scope is active.
     */
    fun updateLiveTrackingData(coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            while (isActive) {
                // Each pass only launches a fetch in viewModelScope and returns, so the delay
                // spaces out request starts, not completions, and a slow request can overlap the
                // next one.
                getTrackingData()
                // The interval is read again on every pass, so a changed remote value takes effect
                // at the next wait.
                val interval = RemoteConfigManager.getLong(
                    "android_vehicle_list_refresh_interval_millis"
                )
                delay(interval)
            }
        }
    }

    fun reset() {
        networkUpdateRepository.resetNetworkRequestState()
    }

    private fun getDeltaUpdateFilter(): Map<String, String> {
        val processedDateTime = prefs.getLong("processed_date_time", 0L)
        val lastProcessedDateTime: String = getUTCTime(processedDateTime)
        // Only a positive stored time becomes a fromDateTime filter; with none, the delta request
        // goes out unfiltered.
        return if(processedDateTime > 0){
            Log.w("MConnect", "lastProcessedDateTime: $lastProcessedDateTime")
            mapOf("fromDateTime" to lastProcessedDateTime)
        }else{
            emptyMap()
        }
    }
}
