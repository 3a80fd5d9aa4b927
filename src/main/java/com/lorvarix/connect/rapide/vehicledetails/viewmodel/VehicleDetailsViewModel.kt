package com.lorvarix.connect.rapide.vehicledetails.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.lorvarix.connect.rapide.base.BaseViewModel
import com.lorvarix.connect.rapide.base.RemoteConfigManager
import com.lorvarix.connect.rapide.common.SingleLiveEvent
import com.lorvarix.connect.rapide.common.isToday
import com.lorvarix.connect.rapide.common.model.Done
import com.lorvarix.connect.rapide.common.model.Error
import com.lorvarix.connect.rapide.common.model.Loading
import com.lorvarix.connect.rapide.common.model.Results
import com.lorvarix.connect.rapide.common.model.Success
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.util.NetworkState
import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetail
import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetailData
import com.lorvarix.connect.rapide.vehicledetails.model.VehicleDetail
import com.lorvarix.connect.rapide.vehicledetails.repository.VehicleDetailsRepository
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class VehicleDetailsViewModel(
    private val vehicleDetailsRepository: VehicleDetailsRepository,
    private val savedStateHandle: SavedStateHandle
) : BaseViewModel<Any>() {

    private var fetchedIndex = 0
    private var progressStatus: LiveData<NetworkState> =
        vehicleDetailsRepository.getNetworkState()

    private val fetchedSegments: ArrayList<String> = arrayListOf()

    protected val _journeys = MutableLiveData<Results<JourneyDetailData>>()
    private val journeys: LiveData<Results<JourneyDetailData>>
        get() = _journeys
    private var allowRefresh = true

    /**
     * assetUpdate will be used to store assets fetched from remote data source
     **/
    private val assetUpdate = MutableLiveData<Asset>()

    /**
     * _selectedDate emits date that was selected by user
     * ie: date variable
     **/
    private val _selectedDate = SingleLiveEvent<Date>()
    var date: Date = Date()
    private val SELECTED_DATE = "Selected_date"

    private var updatedJourneyDetails = mutableListOf<JourneyDetail>()
    private var updatedVehicleDetails = mutableListOf<VehicleDetail>()
    private var latestJourneyDetails = mutableListOf<JourneyDetail>()
    private var latestVehicleDetails = mutableListOf<VehicleDetail>()
    private val asset = MutableLiveData<Asset>()
    private val updatedState = MutableLiveData<UpdateState>()
    lateinit var job: Job
    lateinit var coroutineScope: CoroutineScope

    init {
        // Assign current date as default
        setSelectedDate(Date())
    }

    /**
     * keeps track of when the information is updated
     */
    enum class UpdateState {
        NO_UPDATE,
        UPDATE
    }

    fun setRefresh(allowed: Boolean) {
        allowRefresh = allowed
    }

    fun getJourneysData(): LiveData<Results<JourneyDetailData>> = journeys
    fun getAssetUpdate(): LiveData<Asset> = assetUpdate
    fun getSelectedDate(): LiveData<Date> = _selectedDate
    fun getAssetDetails(): LiveData<Asset> = asset
    fun getUpdateState(): LiveData<UpdateState> = updatedState


    protected fun fetchJourneyDetails(action: suspend () -> Unit) {
        _journeys.value = Loading
        viewModelScope.launch(exceptionHandler) {
            // Stored so the parallel page fetch launches its children in this same coroutine.
            // Reading it before any journey fetch throws, because it is lateinit.
            coroutineScope = this
            action()
        }
    }

    /**
     * fetch vehicle details periodically
     * while refreshing is allowed
     **/
    fun getVehicleDetails(vehicleId: String, startDate: String, endDate: String) {
        // Restarting resets the segment bookkeeping so earlier fetches don't carry over.
        fetchedSegments.clear()
        fetchedIndex = 0
        val filters = prepareAPIFilters(vehicleId, startDate, endDate)
        job = viewModelScope.launch(exceptionHandler) {
            _resultState.value = Loading
            while (isActive && allowRefresh) {
                when (val results = vehicleDetailsRepository.getVehicleDetails(filters)) {
                    is Success -> {
                        _resultState.value = Success(results.data)
                        checkAndUpdateVehicleDetailsData(results.data.vehicleDetails)
                    }
                    is Error -> _resultState.value = Error(results.error)
                }
                // Delay comes after the request, so the first fetch is immediate. The loop ends
                // only after the current delay once refresh is disabled.
                delay(RemoteConfigManager.getLong("android_vehicle_detail_refresh_interval_millis"))
            }
        }
    }


    /**
     *  fetch journey details page by page
     *
     * **Algorithm**
     * 1. fetch starting page (index => 0)
     * 2. if more pages (totalPages > 1)
     * 3.     then fetch remaining pages
     * 4. else mark as done and check for updates
     *
     * */

    fun getJourneyDetails(vehicleId: String, startDate: String, endDate: String, pageIndex: Int = 0) {
        val filters = prepareAPIFilters(vehicleId, startDate, endDate, pageIndex)
        fetchJourneyDetails {
            when (val results = vehicleDetailsRepository.getJourneyDetails(filters)) {
                is Success -> {
                    // update the live data with received update
                    _journeys.value = Success(results.data)
                    // check if user filtered current date
                    if (isToday(getSavedSelectedDate()!!)) {
                        // clear previously added latest information
                        latestJourneyDetails.clear() // clear latest
                        // update latest
                        addLatestJourneyDetails(results.data.journeyDetails)
                    }
                    // fetch remaining pages (if any)
                    if (results.data.totalPages > 1 && results.data.totalPages > fetchedIndex + 1)
                        getJourneyDetailsInParallel(
                            coroutineScope,
                            vehicleId,
                            results.data.totalPages,
                            results.data.startDate,
                            results.data.endDate
                        )
                    else {
                        // there is no more page, proceed to check if there is any further updates
                        _journeys.value = Done(0) // make sure user knows working has now finished
                        // With a single page its own details are the full data set, so they are
                        // compared directly.
                        checkAndUpdateJourneyData(results.data.journeyDetails)
                    }
                }
                is Error ->
                    _journeys.value = Error(results.error)
            }
        }
    }

    internal fun addLatestJourneyDetails(journeyDetails: List<JourneyDetail>) {
        latestJourneyDetails.addAll(journeyDetails)
    }

    private suspend fun getJourneyDetailsInParallel(
        coroutineScope: CoroutineScope,
        vehicleId: String,
        totalPages: Int,
        startDate: String,
        endDate: String
    ) {

        var indexTrack = 0

        // Resets to Loading so observers don't treat page 0's Success as the final result.
        _journeys.value = Loading

        coroutineScope.launch(exceptionHandler) {

            val deferred = arrayListOf<Deferred<Results<JourneyDetailData>>>()
            // assign remaining pages
            for (index in 1 until totalPages) {
                indexTrack = index
                val ref = async {
                    val filters = prepareAPIFilters(
                        vehicleId,
                        startDate,
                        endDate,
                        index
                    )
                    val results = vehicleDetailsRepository.getJourneyDetails(filters)
                    when (results) {
                        is Success -> {
                            val data = results.data
                            // Each page replaces the previous value, so observers receive one
                            // Success per page, in whatever order the pages finish.
                            _journeys.value = Success(data)
                            // check if user filtered current date

                            if (isToday(getSavedSelectedDate()!!)) {
                                addLatestJourneyDetails(data.journeyDetails)
                            }
                        }
                    }
                    return@async results
                }
                deferred.add(ref)
            }
            deferred.awaitAll()

            // After the loop indexTrack is totalPages - 1, so this holds whenever any page was
            // launched. For example, with totalPages 4, indexTrack ends at 3 and 4 <= 4. awaitAll
            // rethrows the first failure from a page, and then Done is not emitted.
            if (totalPages <= indexTrack + 1) {
                _journeys.value = Done(0) // make sure user knows working has now finished
                // Compares the accumulated pages rather than a single page. Pages are appended in
                // completion order, not page order. The list only fills when the selected date is
                // today.
                checkAndUpdateJourneyData(latestJourneyDetails)
            }
        }
    }

    /**
     * builds the filters sent to the api
     * for fetching a page of details
     **/
    internal fun prepareAPIFilters(
        vehicleId: String,
        startDate: String,
        endDate: String,
        pageIndex: Int = 0
    ): Map<String, Any> {
        // pageSize 200 means a day with totalPages 3 is fetched as page 0, then pages 1 and 2 in
        // parallel.
        return mapOf(
            "vehicleId" to vehicleId,
            "startDate" to startDate,
            "endDate" to endDate,
            "pageIndex" to pageIndex,
            "pageSize" to 200
        )
    }

    /**
     * fetch asset/vehicle details
     * and keep the asset live data updated
     */
    fun getAsset(assetId: String) {
        viewModelScope.launch {
            vehicleDetailsRepository.getVehicle(assetId).collect {
                asset.value = it
            }
        }
    }


    /**
     * stores the date selected by the user
     * and notifies observers of the selection
     */
    fun setSelectedDate(dateSelected: Date) {
        // Assigned before notifying, so observers reading date see the new value.
        date = dateSelected
        _selectedDate.call()
        // set the selected date
        savedStateHandle.set(SELECTED_DATE, dateSelected)
    }

    fun getSavedSelectedDate(): Date? = savedStateHandle.get(SELECTED_DATE)

    /**
     *  add order number aka `segmentTag`
     *  to each vehicle segment, starting at 1
     */
    fun tagVehicleDetails(vehicleList: List<VehicleDetail>): List<VehicleDetail> {
        // Mutates the given items in place and returns the same list. For example, three segments
        // get tags 1, 2, 3.
        vehicleList.forEachIndexed { index, vehicleDetail ->
            vehicleDetail.segmentTag = index + 1
        }
        return vehicleList
    }

    internal fun checkAndUpdateJourneyData(latestData: List<JourneyDetail>) {
        /**
         * Whenever user requests a new data
         * current selected date is refrenced here
         * updates are only tracked
         * when the selected date is today
         */
        if (isToday(getSavedSelectedDate()!!)) {
            when {
                // The first result only seeds the baseline and reports NO_UPDATE; later results
                // are compared against it.
                updatedJourneyDetails.isEmpty() -> {
                    // update state is emitted for giving live feedback to ui
                    updatedState.value = UpdateState.NO_UPDATE
                    // append all latest data for first time
                    updatedJourneyDetails.addAll(latestData)
                    // as now it is all updated
                    latestJourneyDetails.clear()
                }
                // Results that are smaller or equal in size leave the baseline and
                // latestJourneyDetails untouched.
                isJourneyDetailsUpdated(latestData) -> {
                    // update new information
                    updatedJourneyDetails.clear() // clear current
                    updatedJourneyDetails.addAll(latestData) // add new
                    updatedState.value = UpdateState.UPDATE
                    // latest journey no longer relevent since update done
                    latestJourneyDetails.clear()
                }
            }
        }
    }

    private fun checkAndUpdateVehicleDetailsData(latestData: List<VehicleDetail>) {
        if (isToday(getSavedSelectedDate()!!))
            when {
                updatedVehicleDetails.isEmpty() -> updatedVehicleDetails.addAll(latestData)
                isVehicleDetailsUpdated(latestData) -> {
                    updatedVehicleDetails.clear()
                    updatedVehicleDetails.addAll(latestData)
                }
            }
    }

    /**
     *  start refreshing data to get
     *  updated vehicle tracking data
     */
    fun updateLiveVehicleTrackingData(coroutineScope: CoroutineScope, assetId: String) {
        // postValue is used so this can be called from any thread.
        networkLiveData.postValue(NetworkState.LOADING)
        coroutineScope.launch {
            while (isActive && allowRefresh) {
                // Here the delay comes first, so the first live update arrives one interval after
                // starting.
                delay(RemoteConfigManager.getLong("android_vehicle_detail_refresh_interval_millis"))
                // Read on every tick, so changing the date stops the requests without cancelling
                // the loop; volatile makes a write from another thread visible here.
                if (isCurrentDate) {
                    executeUseCase {
                        when (val results = vehicleDetailsRepository.updateVehiclesLiveTracking(assetId)) {
                            is Success -> {
                                assetUpdate.postValue(results.data)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Detection is by count only: a list of the same size with changed entries is not treated as
     * an update.
     */
    fun isVehicleDetailsUpdated(updates: List<VehicleDetail>): Boolean {
        return updates.size > updatedVehicleDetails.size
    }

    fun isJourneyDetailsUpdated(updates: List<JourneyDetail>): Boolean {
        return updates.size > updatedJourneyDetails.size
    }

    fun getUpdatedVehicleDetails() = updatedVehicleDetails
    fun getUpdatedJourneyDetails() = updatedJourneyDetails

    fun cancelUpdates() {
        // job is lateinit; calling this before getVehicleDetails throws.
        if (job.isActive) job.cancel()
        updatedVehicleDetails.clear()
        latestVehicleDetails.clear()
        updatedJourneyDetails.clear()
        latestJourneyDetails.clear()
    }

    @Volatile
    var isCurrentDate = true
}
