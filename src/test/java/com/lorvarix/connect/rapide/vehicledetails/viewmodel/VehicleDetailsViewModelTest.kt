/*
 * Tests VehicleDetailsViewModel against a fake VehicleDetailsRepository that serves journey events
 * page by page. Fetching a day should request each page in turn with the same vehicle, dates and
 * page size, publish every page's events as Success, and end with a single Done. A second test
 * compares successive fetches for the selected day and expects an update only when the number of
 * events grows. The last test checks that the real repository turns a live answer without the
 * vehicle into Loading.
 */
package com.lorvarix.connect.rapide.vehicledetails.viewmodel

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.lorvarix.connect.rapide.common.getPreviousDate
import com.lorvarix.connect.rapide.common.model.Done
import com.lorvarix.connect.rapide.common.model.Loading
import com.lorvarix.connect.rapide.common.model.Results
import com.lorvarix.connect.rapide.common.model.Success
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.util.NetworkState
import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetail
import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetailData
import com.lorvarix.connect.rapide.vehicledetails.model.VehicleDetailData
import com.lorvarix.connect.rapide.vehicledetails.network.VehicleDetailsAPIService
import com.lorvarix.connect.rapide.vehicledetails.repository.VehicleDetailsRepository
import com.lorvarix.connect.rapide.vehicledetails.repository.VehicleDetailsRepositoryImpl
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import retrofit2.Response
import com.lorvarix.connect.rapide.vehicledetails.viewmodel.VehicleDetailsViewModel.UpdateState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The journey filters and paging, and update detection for today. */
@RunWith(RobolectricTestRunner::class)
class VehicleDetailsViewModelTest {

    /** Answers each page of journey events from [pages]; records the filters asked for. */
    private class Journeys(var pages: List<List<JourneyDetail>>) : VehicleDetailsRepository {
        /**
         * The filters of each getJourneyDetails call, in the order they were asked.
         */
        val asked = mutableListOf<Map<String, Any>>()
        override fun getNetworkState() = MutableLiveData<NetworkState>()
        override suspend fun getVehicleDetails(filters: Map<String, Any>): Results<VehicleDetailData> = Success(VehicleDetailData())
        /**
         * pageIndex selects the page from pages, and totalPages, the size of pages, tells the
         * model how many pages there are.
         */
        override suspend fun getJourneyDetails(filters: Map<String, Any>): Results<JourneyDetailData> {
            asked += filters
            // As the repository does, the answer carries the dates it was asked for.
            return Success(JourneyDetailData(pages[filters["pageIndex"] as Int], totalPages = pages.size,
                startDate = filters["startDate"].toString(), endDate = filters["endDate"].toString()))
        }
        override suspend fun updateVehiclesLiveTracking(assetId: String): Results<Asset> = throw UnsupportedOperationException()
        override suspend fun getVehicle(id: String): Flow<Asset> = emptyFlow()
    }

    /**
     * n events one minute apart, starting at minute from; for example, events(2, 2) gives 08:02
     * and 08:03.
     */
    private fun events(n: Int, from: Int = 0) = (from until from + n).map { JourneyDetail(eventDate = "2024-05-02T08:%02d:00".format(it)) }

    /**
     * Runs the work the view model posted to the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun everyPageOfTheDayIsFetchedThenDoneOnce() {
        // Three pages of 2, 2 and 1 events, five in all, from 08:00 to 08:04.
        val repository = Journeys(listOf(events(2), events(2, 2), events(1, 4)))
        val model = VehicleDetailsViewModel(repository, SavedStateHandle())
        val received = mutableListOf<JourneyDetail>()
        var done = 0
        // Success values carry one page's events; Done is counted to prove it arrives only once.
        model.getJourneysData().observeForever {
            if (it is Success) received += it.data.journeyDetails
            if (it is Done) done++
        }
        model.getJourneyDetails("V-1001", "2024-05-01T22:00:00", "2024-05-02T21:59:59")
        idle()
        assertEquals(listOf(0, 1, 2), repository.asked.map { it["pageIndex"] })
        repository.asked.forEach {
            // Every request carries the same vehicle, the same dates and a page size of 200; only
            // pageIndex changes.
            assertEquals(mapOf("vehicleId" to "V-1001", "startDate" to "2024-05-01T22:00:00", "endDate" to "2024-05-02T21:59:59",
                "pageIndex" to it["pageIndex"], "pageSize" to 200), it)
        }
        // Compared as sets, so the order in which pages arrive does not matter.
        assertEquals(events(5).toSet(), received.toSet())
        assertEquals(1, done)
    }

    @Test
    fun onlyMoreJourneyEventsTodayAreAnUpdate() {
        val repository = Journeys(listOf(events(3)))
        val model = VehicleDetailsViewModel(repository, SavedStateHandle())
        val states = mutableListOf<UpdateState>()
        model.getUpdateState().observeForever { states += it }
        fun fetch(page: List<JourneyDetail>) {
            repository.pages = listOf(page)
            // The fake never parses the dates a and b; it only echoes them back.
            model.getJourneyDetails("V-1001", "a", "b")
            idle()
        }
        // The first fetch has nothing to compare with and reports NO_UPDATE.
        fetch(events(3))
        assertEquals(listOf(UpdateState.NO_UPDATE), states)
        // Three different events, the same count as before, add no state.
        fetch(events(3, 10))
        assertEquals(listOf(UpdateState.NO_UPDATE), states)
        // Four events are more than three, so the state is UPDATE and the model keeps those four.
        fetch(events(4))
        assertEquals(listOf(UpdateState.NO_UPDATE, UpdateState.UPDATE), states)
        assertEquals(events(4), model.getUpdatedJourneyDetails())
        // Another day is never compared.
        model.setSelectedDate(getPreviousDate(1))
        // With an earlier day selected, nine events add no state and the kept list stays at four.
        fetch(events(9))
        assertEquals(2, states.size)
        assertTrue(model.getUpdatedJourneyDetails().size == 4)
    }

    /** J17's live update: a live answer without the vehicle is Loading, not a crash. */
    @Test
    fun anEmptyLiveAnswerIsLoading() {
        // Every API call succeeds with an empty list, so the vehicle is absent from the live
        // answer.
        val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VehicleDetailsAPIService::class.java)) { _, _, _ ->
            Response.success(emptyList<Asset>())
        } as VehicleDetailsAPIService
        val koin = GlobalContext.get()
        // The real repository, built with the encrypted preferences and a second dependency taken
        // from Koin.
        val repository = VehicleDetailsRepositoryImpl(api, koin.get(named("Encrypted")), koin.get())
        // A live answer without the vehicle is expected to come back as Loading rather than an
        // exception.
        assertEquals(Loading, runBlocking { repository.updateVehiclesLiveTracking("V-1001") })
    }
}
