/*
 * Checks vehicle rules one unit at a time, outside the app's screens. These are the moved-today
 * label, NetworkUpdateViewModel's choice between a delta and a full request,
 * NetworkUpdateRepositoryImpl's retries, how cold chains are stored and how VehicleAdapter
 * converts units. The asset helper fills Asset's constructor by position, and coldChain builds a
 * one-channel temperature event. useRetryInterval starts a FleetServer just long enough for
 * Firebase Remote Config to fetch and activate a config with a 10 ms retry interval. The activated
 * values stay in effect after the server stops. FakeApi answers getAllVehicles from a queue and
 * counts the calls.
 */
package com.lorvarix.connect.rapide.vehicle

import android.content.Context
import android.os.Looper
import android.widget.FrameLayout
import android.view.ContextThemeWrapper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.SingleLiveEvent
import com.lorvarix.connect.rapide.common.getUTCTime
import com.lorvarix.connect.rapide.common.VehicleUtils
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.common.room.entity.Channels
import com.lorvarix.connect.rapide.common.room.entity.InputEvents
import com.lorvarix.connect.rapide.home.ui.adapter.VehicleAdapter
import com.lorvarix.connect.rapide.home.ui.interfaces.OnVehicleClickListener
import com.lorvarix.connect.rapide.login.model.UnitSettings
import com.lorvarix.connect.rapide.settings.UserSettings
import com.lorvarix.connect.rapide.util.NetworkState
import com.lorvarix.connect.rapide.vehicle.model.TrackingResponseDTO
import com.lorvarix.connect.rapide.vehicle.network.VehicleAPIService
import com.lorvarix.connect.rapide.vehicle.repository.NetworkUpdateRepository
import com.lorvarix.connect.rapide.vehicle.repository.NetworkUpdateRepositoryImpl
import com.lorvarix.connect.rapide.vehicle.viewmodel.NetworkUpdateViewModel
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import standin.server.Fixture
import standin.server.FleetServer

@RunWith(RobolectricTestRunner::class)
class VehicleRulesTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * The date defaults to now in UTC, so the asset counts as reported today. When rangeKm is
     * given, another positional field is set to 50.0, which the rows below show as "50%".
     */
    private fun asset(id: String, date: String? = getUTCTime(System.currentTimeMillis()), events: List<InputEvents>? = emptyList(),
                      eventType: String = "stopped", speed: Double = 0.0, energy: String = "DIESEL", rangeKm: Double? = null) =
        Asset(id, "R-$id", id, "Group", "G", null, null, null, "van", 0.0, 4.8, 45.7, null, null, eventType, speed, date,
            false, null, events, energy, rangeKm, null, if (rangeKm != null) 50.0 else null, null, false)

    /**
     * Builds one channel, "Box", in °C with the given value.
     */
    private fun coldChain(value: String) = InputEvents().apply {
        eventKey = "coldChainTemperature"
        channels = listOf(Channels("Box", "°C", value, 1, "temperature1"))
    }

    @Test
    fun movedIsALastReportSinceMidnight() {
        // Asset A reported now, so it has moved.
        assertEquals("moved", VehicleUtils.getVehicleMovedString(asset("A")))
        // This date is two days back.
        val yesterday = getUTCTime(System.currentTimeMillis() - 86_400_000L * 2)
        assertEquals("not moved", VehicleUtils.getVehicleMovedString(asset("B", yesterday)))
        // A null date counts as not moved.
        assertEquals("not moved", VehicleUtils.getVehicleMovedString(asset("C", null)))
    }

    @Test
    fun aRecentProcessedTimeFromTodayAsksForTheDeltaElseTheFullFleet() {
        val calls = mutableListOf<String>()
        // The repository only records which request was asked for, and with what filters.
        val repository = object : NetworkUpdateRepository {
            override suspend fun getDeltaUpdatesVehiclesLiveTracking(filters: Map<String, String>) { calls += "delta $filters" }
            override suspend fun getCompleteVehiclesLiveTracking() { calls += "full" }
            override fun getUpdatedItemsCount() = 0
            override fun resetNetworkRequestState() {}
            override val networkState = SingleLiveEvent<NetworkState>()
        }
        val prefs = context.getSharedPreferences("rules", Context.MODE_PRIVATE)
        val model = NetworkUpdateViewModel(repository, prefs)
        // No processed_date_time is stored yet, so this call asks for the full fleet.
        model.getTrackingData()
        val recent = System.currentTimeMillis() - 60_000
        prefs.edit().putLong("processed_date_time", recent).commit()
        // A sync one minute ago gives a delta whose fromDateTime is that time in UTC.
        model.getTrackingData()
        prefs.edit().putLong("processed_date_time", System.currentTimeMillis() - 13 * 3_600_000L).commit()
        // A sync 13 hours back gets the full fleet again, as the third entry of the expected list
        // shows.
        model.getTrackingData()
        // Runs the work posted to the main looper before the recorded calls are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("full", "delta {fromDateTime=${getUTCTime(recent)}}", "full"), calls)
    }

    @Test
    fun theFullFleetRequestRetriesOnlyIoFailuresTwice() {
        // A 10 ms retry interval keeps the retry waits short.
        useRetryInterval("10")
        val db = KoinJavaComponent.get<AppDatabase>(AppDatabase::class.java)
        // An IOException stands for the network being down.
        val failure: () -> Response<List<Asset>> = { throw IOException("down") }
        // Each outcome gets a fresh FakeApi and repository and returns the call count together
        // with the final networkState.
        val outcome = { answers: List<() -> Response<List<Asset>>> ->
            val api = FakeApi(answers.toMutableList())
            val repository = NetworkUpdateRepositoryImpl(context, db, api)
            runBlocking { repository.requestFullDataAndSaveToDB() }
            shadowOf(Looper.getMainLooper()).idle()
            api.calls to repository.networkState.value
        }
        // Four failures are queued, but only three calls are made: the first plus two retries,
        // ending in NETWORK_ERROR. The fourth answer is never used.
        assertEquals(3 to NetworkState.NETWORK_ERROR, outcome(listOf(failure, failure, failure, failure)))
        // An HTTP 500 is not retried, so one call is made and the state is FAILED.
        assertEquals(1 to NetworkState.FAILED, outcome(listOf({ Response.error(500, "{}".toResponseBody()) })))
        // Two failures are followed by a success on the third call, giving LOADED and saving A.
        assertEquals(3 to NetworkState.LOADED, outcome(listOf(failure, failure, { Response.success(listOf(asset("A"))) })))
        // The database is shared by all three outcomes, and only the successful one saved an
        // asset.
        assertEquals(listOf("A"), runBlocking(Dispatchers.IO) { db.assetDao().getVehiclesAll().map { it.assetId } })
    }

    @Test
    fun eachColdChainVehicleKeepsItsOwnColdChain() {
        useRetryInterval("10") // and the cold chain event key
        val db = KoinJavaComponent.get<AppDatabase>(AppDatabase::class.java)
        // A and B carry cold chains, C has null input events and D has an empty list.
        runBlocking(Dispatchers.IO) { db.assetDao().insertAll(listOf(asset("A", events = listOf(coldChain("3.5"))), asset("B", events = listOf(coldChain("-18.0"))),
            asset("C", events = null), asset("D"))) }
        val withColdChain = runBlocking(Dispatchers.IO) { db.assetDao().getAssetWithColdChain() }
        // Only A and B are returned, each with its own channel value.
        assertEquals(mapOf("A" to "3.5", "B" to "-18.0"),
            withColdChain.associate { it.assetId to it.inputEvents!![0].channels!![0].stringValue })
        // Null input events stay null once stored.
        assertNull(runBlocking(Dispatchers.IO) { db.assetDao().getAsset("C") }.inputEvents)
        // A vehicle without input events stores no cold chain.
        db.coldChainDao().insertColdChainForAsset(asset("C", events = null))
        // The count stays at 2, so the two rows come from A and B, and C added none.
        assertEquals(2, runBlocking(Dispatchers.IO) { db.coldChainDao().loadColdChain() }.size)
    }

    @Test
    fun rowsShowSpeedAndRangeInTheUsersUnits() {
        val adapter = VehicleAdapter(object : OnVehicleClickListener { override fun vehicleClicked(asset: Asset, updateMap: Boolean) {} })
        // Each call sets the units, submits the one asset, creates a new holder under a themed
        // FrameLayout and binds position 0.
        val row = { speed: String, distance: String, asset: Asset ->
            adapter.setUserSettings(UserSettings().apply { unitSettings = UnitSettings(speed = speed, distance = distance) })
            adapter.submitList(listOf(asset))
            val holder = adapter.createViewHolder(FrameLayout(ContextThemeWrapper(context, R.style.AppTheme)), 0)
            adapter.onBindViewHolder(holder, 0)
            holder.binding
        }
        val driving = asset("A", eventType = "driving", speed = 100.0)
        assertEquals("Driving at 100 km/h", row("KMH", "KM", driving).tAssetEventType.text.toString())
        // 100 km/h is shown as 62 mph, rounded to a whole number.
        assertEquals("Driving at 62 mph", row("MPH", "MILE", driving).tAssetEventType.text.toString())
        val ev = asset("B", energy = "EV", rangeKm = 100.0)
        // The 50% comes from the 50.0 field the asset helper sets when a range is given.
        assertEquals("50%\u30FB100.0 km range", row("KMH", "KM", ev).tElectricVehicle.text.toString())
        // 100 km is shown as 62.1 mi, with one decimal.
        assertEquals("50%\u30FB62.1 mi range", row("MPH", "MILE", ev).tElectricVehicle.text.toString())
        // A reused row shows the new vehicle's date (here none) even when its input event has no channels.
        val holder = adapter.createViewHolder(FrameLayout(ContextThemeWrapper(context, R.style.AppTheme)), 0)
        // The same holder first shows the dated driving asset and then C, which has no date and an
        // input event with no channels.
        for (shown in listOf(driving, asset("C", date = null, events = listOf(InputEvents())))) {
            adapter.submitList(listOf(shown))
            adapter.onBindViewHolder(holder, 0)
        }
        assertEquals(View.GONE, holder.binding.tAssetDate.visibility)
    }

    /** Points the Remote Config stand-in at a server whose retry interval is [millis]. */
    private fun useRetryInterval(millis: String) {
        // The server only has to live during the fetch, so finally stops it even if the fetch
        // throws.
        val server = FleetServer.start(Fixture.load().apply { config.addProperty("android_vehicle_list_retry_interval_millis", millis) }, 0)
        try {
            System.setProperty("remoteconfig.url", server.remoteConfigUrl)
            // The loop polls the Task while idling the main looper, so its completion can be
            // delivered.
            val task = Firebase.remoteConfig.fetchAndActivate()
            while (!task.isComplete) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        } finally {
            server.stop()
        }
    }

    /**
     * Answers are taken from the front of the queue. removeAt(0) throws once more calls are made
     * than answers were queued.
     */
    private class FakeApi(val answers: MutableList<() -> Response<List<Asset>>>) : VehicleAPIService {
        var calls = 0
        override suspend fun getAllVehicles(customerId: String, pageIndex: Int, hideSpeedIfSpeedSensitive: Boolean,
                                            filters: Map<String, Any>): Response<List<Asset>> {
            // Counts every getAllVehicles call, including those whose answer throws.
            calls++
            return answers.removeAt(0)()
        }

        /**
         * error() throws IllegalStateException, so any delta request fails the test.
         */
        override suspend fun updateVehicles(customerId: String, hideSpeedIfSpeedSensitive: Boolean,
                                            filters: Map<String, String>): Response<TrackingResponseDTO> = error("not asked")
    }
}
