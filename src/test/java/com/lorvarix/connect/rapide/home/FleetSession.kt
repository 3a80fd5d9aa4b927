// Test helper: the app run from the README's start (server stand-in, launcher, onboarding, sign-in) to the map screen with the fleet listed.
package com.lorvarix.connect.rapide.home

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.base.MConnectApp
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.login.viewmodel.LoginViewModel
import com.lorvarix.connect.rapide.onboarding.OnBoardingActivity
import java.io.Closeable
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import standin.host.AppHost
import standin.server.FleetServer

class FleetSession : Closeable {
    val server: FleetServer = FleetServer.start(0)
    val host = AppHost()
    lateinit var map: MapActivity

    /** Launches the app and follows it to the map until the fleet's twelve vehicles are listed. */
    fun start(): MapActivity {
        MConnectApp.isConfigFetched = false
        LoginViewModel.clearGeneratedCodes()
        MapActivity.shouldClusterZoom = true
        System.setProperty("remoteconfig.url", server.remoteConfigUrl)
        host.emulator()
        host.online(true)
        host.launch()
        return toMapWith()
    }

    /** Follows the app to the map screen (skipping the onboarding) until the list's vehicle ids satisfy [until]. */
    fun toMapWith(until: (List<String>) -> Boolean = { it.size == 12 }): MapActivity {
        val credentials = server.fixture.username to server.fixture.password
        var skipped = false
        // follow gives up after 10 s without a new screen; a loaded machine may need more.
        for (attempt in 0 until 6) {
            val screen = host.follow(credentials) { it is MapActivity || (it is OnBoardingActivity && !skipped) }
            if (screen is OnBoardingActivity && !skipped) {
                screen.findViewById<View>(R.id.skip_button).performClick()
                skipped = true
            }
            if (screen is MapActivity) {
                map = screen
                assertTrue(settle { until(listed()) })
                return screen
            }
        }
        throw AssertionError("the map screen was not reached")
    }

    /** Runs the main looper (frames included) until [done] holds. */
    fun settle(timeoutMs: Long = 30_000, done: () -> Boolean): Boolean = host.settle(timeoutMs) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        done()
    }

    private val navHost get() = map.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /** The fragment shown in the bottom sheet's nav host, and its destination. */
    fun current(): Fragment? = navHost.childFragmentManager.primaryNavigationFragment

    fun destination(): Int? = navHost.navController.currentDestination?.id

    /** The ids of the vehicles the list shows, in order. */
    fun listed(): List<String> {
        val adapter = map.findViewById<RecyclerView>(R.id.vehiclesRecycler)?.adapter ?: return emptyList()
        val rows = adapter.javaClass.getDeclaredField("assetList").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (rows.get(adapter) as List<Asset>).map { it.assetId }
    }

    override fun close() = server.stop()
}
