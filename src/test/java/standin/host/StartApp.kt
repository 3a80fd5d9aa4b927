// The app's start (README): the server stand-in, then the app under Robolectric from its launcher icon, as a person runs it, to the map with the fleet listed.
package standin.host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val host = AppHost { println(it) }
        host.show(host.signIn(Integer.getInteger("server.port", 0)))
        println("Vehicles listed: ${host.vehicles.adapter!!.itemCount}")
    }
}
