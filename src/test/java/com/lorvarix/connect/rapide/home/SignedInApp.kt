// Test support, not a test: the app run as the README's start runs it, on the server stand-in's fixture, signed in up to the map screen with the fleet listed.
package com.lorvarix.connect.rapide.home

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.login.viewmodel.LoginViewModel
import com.lorvarix.connect.rapide.onboarding.OnBoardingActivity
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import standin.host.AppHost
import standin.server.Fixture
import standin.server.FleetServer

class SignedInApp(configure: (Fixture) -> Unit = {}) {
    val server: FleetServer = FleetServer.start(Fixture.load().also(configure), 0)
    val host = AppHost()

    val prefs: SharedPreferences get() = KoinJavaComponent.get(SharedPreferences::class.java, named("Encrypted"))

    /** Launcher, onboarding skipped, browser sign-in, to the map screen once the list has rows. */
    fun start(): MapActivity {
        System.setProperty("remoteconfig.url", server.remoteConfigUrl)
        LoginViewModel.clearGeneratedCodes()
        MapActivity.shouldClusterZoom = true
        host.emulator()
        host.online(true)
        host.launch()
        val credentials = server.fixture.username to server.fixture.password
        var screen = host.follow(credentials) { it is OnBoardingActivity || it is MapActivity }
        if (screen is OnBoardingActivity) screen.findViewById<View>(R.id.skip_button).performClick()
        // A loaded machine may outlast one of the host's waits: follow on until the map screen.
        repeat(5) { if (screen !is MapActivity) screen = host.follow(credentials) { it is MapActivity } }
        val map = screen as MapActivity
        check(host.settle(60_000) { rows(map) > 0 }) { "no vehicles listed" }
        return map
    }

    fun rows(activity: Activity): Int = recycler(activity).adapter?.itemCount ?: 0

    fun recycler(activity: Activity): RecyclerView = activity.findViewById(R.id.vehiclesRecycler)

    fun googleMap(activity: MapActivity): GoogleMap {
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        host.settle { map != null }
        return map!!
    }

    fun stop() = server.stop()
}
