package com.lorvarix.connect.rapide.login

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.base.MConnectApp
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.login.ui.LoginActivity
import com.lorvarix.connect.rapide.login.viewmodel.LoginViewModel
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.host.AppHost
import standin.server.FleetServer

/** J5 to J8: sign-in, the returning user and the token refresh, from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class LoginJobsTest {

    private val server = FleetServer.start(0)
    private val fixture = server.fixture
    private val credentials = fixture.username to fixture.password
    private val host = AppHost()

    @Before
    fun setUp() {
        System.setProperty("remoteconfig.url", server.remoteConfigUrl)
        System.setProperty("googlesignin.idToken", fixture.googleIdToken)
        // Activities on a display, as on a device (MapActivity reads its display's size).
        System.setProperty("robolectric.createActivityContexts", "true")
        LoginViewModel.clearGeneratedCodes()
        MConnectApp.isConfigFetched = false
        host.emulator()
        host.online(true)
        // A later launch: the introduction has been seen.
        host.context.getSharedPreferences("Lorvarix_Prefs", 0).edit().putBoolean("show_onboarding", false).commit()
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.createActivityContexts")
        server.stop()
    }

    @Test
    fun oauthLoginStoresTheSessionAndOpensTheMap() {
        host.launch()
        assertTrue(reach(credentials) { it is MapActivity } is MapActivity)

        val session = session()
        val token = session.getString("token", "")!!
        assertTrue(token.isNotEmpty() && session.getString("refreshToken", "")!!.isNotEmpty())
        assertEquals(listOf(fixture.customerId, "Bearer"), listOf(session.getString("customerId", null), session.getString("tokenType", null)))
        assertTrue(session.getString("userSettings", "")!!.contains("\"SPEED\":\"KMH\""))
        val person = runBlocking(Dispatchers.IO) { db().personDao().getById(fixture.personId) }
        assertEquals(listOf(fixture.customerId, token, "Alex Martin"), listOf(person.customerId, person.token, person.name))
        assertEquals(listOf(fixture.personId), loggedUsers())
    }

    @Test
    fun googleSignInLogsInThroughTheSignInScreen() {
        host.launch()
        assertTrue(reach(null) { it is MapActivity } is MapActivity)
        assertTrue(host.activities.any { it.javaClass.simpleName == "SignInStandInActivity" })
        assertEquals(listOf(fixture.personId), loggedUsers())
    }

    @Test
    fun aReturningUserGoesToTheMapWithoutSigningIn() {
        host.launch()
        reach(credentials) { it is MapActivity }
        // Settings unlike the server's, to see whether the next launches fetch them again.
        val stale = "{\"SPEED\":\"MPH\"}"
        session().edit().putString("userSettings", stale).commit()

        host.online(false)
        assertEquals(listOf("AppActivity", "LoginActivity", "MapActivity"), relaunch())
        assertEquals(stale, session().getString("userSettings", null))

        host.online(true)
        assertEquals(listOf("AppActivity", "LoginActivity", "MapActivity"), relaunch())
        assertTrue(session().getString("userSettings", "")!!.contains("\"SPEED\":\"KMH\""))
    }

    @Test
    fun anExpiredTokenIsRefreshedAndARefusedRefreshLogsOut() {
        host.launch()
        val map = reach(credentials) { it is MapActivity }!!
        assertTrue(host.settle(60_000) { vehicleRows(map) > 0 })
        val token = session().getString("token", "")
        val synced = session().getLong("processed_date_time", 0)

        server.expireAccessTokens()
        nextListRefresh()
        assertTrue(host.settle(60_000) { session().getLong("processed_date_time", 0) != synced })
        assertNotEquals(token, session().getString("token", ""))

        server.revokeRefreshTokens()
        server.expireAccessTokens()
        nextListRefresh()
        assertTrue(reach(credentials) { it is LoginActivity } is LoginActivity)
        assertTrue(host.settle(30_000) { loggedUsers().isEmpty() })
        assertNull(session().getString("token", null))
    }

    /** AppHost.follow, waiting out answers slower than its step. */
    private fun reach(credentials: Pair<String, String>?, until: (Activity) -> Boolean): Activity? {
        var screen: Activity? = null
        repeat(5) {
            screen = host.follow(credentials, until)
            if (screen?.let(until) == true) return screen
            host.settle(60_000) { shadowOf(host.context as Application).peekNextStartedActivity() != null }
        }
        return screen
    }

    /** Taps the launcher icon again (Koin and the app's files stay) and follows the app to the map; the screens it went through. */
    private fun relaunch(): List<String> {
        val before = host.activities.size
        host.launch()
        reach(credentials) { it is MapActivity }
        return host.activities.drop(before).map { it.javaClass.simpleName }
    }

    /** Lets the list's refresh interval pass. */
    private fun nextListRefresh() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(fixture.config["android_vehicle_list_refresh_interval_millis"].asLong))
    }

    private fun vehicleRows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.vehiclesRecycler)?.adapter?.itemCount ?: 0

    private fun session() = GlobalContext.get().get<SharedPreferences>(named("Encrypted"))

    private fun db() = GlobalContext.get().get<AppDatabase>()

    private fun loggedUsers() = runBlocking(Dispatchers.IO) { db().loggedUserDao().get().map { it.personId } }
}
