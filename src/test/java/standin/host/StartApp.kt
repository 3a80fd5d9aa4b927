// The app's start (README): the server stand-in, then the app under Robolectric from its launcher icon, as a person runs it, to the map with the fleet listed.
package standin.host

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.onboarding.OnBoardingActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.server.FleetServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val server = FleetServer.start(Integer.getInteger("server.port", 0))
        println("Server stand-in at ${server.baseUrl}")
        System.setProperty("remoteconfig.url", server.remoteConfigUrl)
        val fixture = server.fixture
        val host = AppHost { println(it) }
        try {
            host.emulator()
            host.online(true)
            host.launch()
            val credentials = fixture.username to fixture.password
            var screen = host.follow(credentials) { it is OnBoardingActivity || it is MapActivity }
            if (screen is OnBoardingActivity) {
                // The person skips the introduction.
                screen.findViewById<android.view.View>(R.id.skip_button).performClick()
                screen = host.follow(credentials) { it is MapActivity }
            }
            assertTrue("reached ${screen?.javaClass?.simpleName}", screen is MapActivity)
            host.settle(30_000) { vehicleRows(screen!!) > 0 }
            host.show(screen!!)
            println("Vehicles listed: ${vehicleRows(screen)}")
            assertTrue(vehicleRows(screen) > 0)
        } finally {
            server.stop()
        }
    }

    private fun vehicleRows(activity: Activity): Int =
        activity.findViewById<RecyclerView>(R.id.vehiclesRecycler)?.adapter?.itemCount ?: 0
}
