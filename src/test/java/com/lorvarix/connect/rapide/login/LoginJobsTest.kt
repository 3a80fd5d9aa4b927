/*
 * Runs whole-app sign-in journeys through AppHost against its FleetServer, then checks what each
 * left in the session preferences, the Room database and the list of started activities. Each test
 * first calls host.signIn, sometimes with a change to the server's config, and then reads session
 * keys such as "token", "refreshToken", "userSettings" and "processed_date_time". The helpers db
 * and loggedUsers reach the database through Koin's GlobalContext, so they only work once the app
 * has started Koin. setUp sets a system property before every test, and tearDown clears it again.
 */
package com.lorvarix.connect.rapide.login

import android.os.Looper
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.login.ui.LoginActivity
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.host.AppHost

/** J5 to J8: sign-in, the returning user and the token refresh, from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class LoginJobsTest {

    /**
     * JUnit builds a new instance of the class for each test method, so every test gets its own
     * host.
     */
    private val host = AppHost()
    /**
     * This is a getter, so host.prefs is read again on every use.
     */
    private val session get() = host.prefs

    @Before
    fun setUp() {
        // Activities on a display, as on a device (MapActivity reads its display's size).
        System.setProperty("robolectric.createActivityContexts", "true")
    }

    @After
    fun tearDown() {
        // Clearing the property keeps it from reaching test classes that run later in the same
        // JVM.
        System.clearProperty("robolectric.createActivityContexts")
    }

    @Test
    fun oauthLoginStoresTheSessionAndOpensTheMap() {
        // At the update boundary (125) nothing is prompted and login goes on.
        host.signIn { it.config.addProperty("android_min_supported_version", "125") }
        // If no dialog was shown, the minimum-version check let login carry on.
        assertNull(ShadowDialog.getLatestDialog())

        val fixture = host.server.fixture
        // A missing token reads as "", which the isNotEmpty check on the next line rejects.
        val token = session.getString("token", "")!!
        assertTrue(token.isNotEmpty() && session.getString("refreshToken", "")!!.isNotEmpty())
        // Comparing lists makes a failure show both values at once.
        assertEquals(listOf(fixture.customerId, "Bearer"), listOf(session.getString("customerId", null), session.getString("tokenType", null)))
        assertTrue(session.getString("userSettings", "")!!.contains("\"SPEED\":\"KMH\""))
        // The query runs on Dispatchers.IO because Room refuses main-thread queries by default.
        val person = runBlocking(Dispatchers.IO) { db().personDao().getById(fixture.personId) }
        assertEquals(listOf(fixture.customerId, token, "Alex Martin"), listOf(person.customerId, person.token, person.name))
        // Exactly one logged user is expected, and it is the fixture's person.
        assertEquals(listOf(fixture.personId), loggedUsers())
    }

    @Test
    fun googleSignInLogsInThroughTheSignInScreen() {
        // With google = true, sign-in passes through the screen whose class name is checked below.
        host.signIn(google = true)
        assertTrue(host.activities.any { it.javaClass.simpleName == "SignInStandInActivity" })
        assertEquals(listOf(host.server.fixture.personId), loggedUsers())
    }

    @Test
    fun aReturningUserGoesToTheMapWithoutSigningIn() {
        // This first sign-in fills the session and the database that the relaunches below rely on.
        host.signIn()
        // Settings unlike the server's, to see whether the next launches fetch them again.
        val stale = "{\"SPEED\":\"MPH\"}"
        // commit writes synchronously, so the next launch already sees the stale value.
        session.edit().putString("userSettings", stale).commit()

        host.online(false)
        assertEquals(listOf("AppActivity", "LoginActivity", "MapActivity"), relaunch())
        assertEquals(stale, session.getString("userSettings", null))

        // Once back online, the relaunch fetches the settings again, so KMH replaces MPH.
        host.online(true)
        assertEquals(listOf("AppActivity", "LoginActivity", "MapActivity"), relaunch())
        assertTrue(session.getString("userSettings", "")!!.contains("\"SPEED\":\"KMH\""))
    }

    @Test
    fun anExpiredTokenIsRefreshedAndARefusedRefreshLogsOut() {
        host.signIn()
        val token = session.getString("token", "")
        // A change in processed_date_time shows that a later list request succeeded.
        val synced = session.getLong("processed_date_time", 0)

        // With the access token expired, the next list refresh has to get a new token first, so
        // the token must differ afterwards.
        host.server.expireAccessTokens()
        nextListRefresh()
        assertTrue(host.settle(60_000) { session.getLong("processed_date_time", 0) != synced })
        assertNotEquals(token, session.getString("token", ""))

        // The refresh tokens are revoked and then the access token expires, so the refresh is
        // refused. The app returns to LoginActivity, empties the logged users and removes the
        // token.
        host.server.revokeRefreshTokens()
        host.server.expireAccessTokens()
        nextListRefresh()
        assertTrue(host.follow(host.credentials) { it is LoginActivity } is LoginActivity)
        assertTrue(host.settle(30_000) { loggedUsers().isEmpty() })
        assertNull(session.getString("token", null))
    }

    /** Taps the launcher icon again (Koin and the app's files stay) and follows the app to the map; the screens it went through. */
    private fun relaunch(): List<String> {
        // The count is taken before the launch so that only the screens this launch opened are
        // returned.
        val before = host.activities.size
        host.launch()
        host.follow(host.credentials) { it is MapActivity }
        return host.activities.drop(before).map { it.javaClass.simpleName }
    }

    /** Lets the list's refresh interval pass. */
    private fun nextListRefresh() {
        // Idles the main looper for the fixture's configured refresh interval, so the scheduled
        // list refresh runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(host.server.fixture.config["android_vehicle_list_refresh_interval_millis"].asLong))
    }

    private fun db() = GlobalContext.get().get<AppDatabase>()

    private fun loggedUsers() = runBlocking(Dispatchers.IO) { db().loggedUserDao().get().map { it.personId } }
}
