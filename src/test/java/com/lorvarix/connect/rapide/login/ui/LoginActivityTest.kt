package com.lorvarix.connect.rapide.login.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.common.room.entity.Person
import com.lorvarix.connect.rapide.configuration.AuthService
import com.lorvarix.connect.rapide.configuration.EnvironmentConfiguration
import com.lorvarix.connect.rapide.configuration.EnvironmentServicesConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.host.AppHost
import standin.server.Fixture
import standin.server.FleetServer

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val host = AppHost()
    private var server: FleetServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /** Launches the app, onboarding already seen, against the server with [config] changes, up to the login screen. */
    private fun launchToLogin(emulator: Boolean = true, config: (JsonObject) -> Unit = {}): Activity {
        val fixture = Fixture.load().also { config(it.config) }
        val server = FleetServer.start(fixture, 0).also { server = it }
        System.setProperty("remoteconfig.url", server.remoteConfigUrl)
        host.context.getSharedPreferences("Lorvarix_Prefs", Context.MODE_PRIVATE).edit().putBoolean("show_onboarding", false).commit()
        if (emulator) host.emulator()
        host.online(true)
        host.launch()
        return host.start(host.nextStarted()!!) as LoginActivity
    }

    /** J2: no config server: the copy an earlier start cached is applied, the retry text shows, and offline login goes on to the cached sign-in page. */
    @Test
    fun failedFetchFallsBackToTheCachedCopy() {
        System.clearProperty("remoteconfig.url")
        val copy = EnvironmentServicesConfig(comment = "cached", authService = AuthService(loginUrl = "http://localhost/cached/authorize"))
        GlobalContext.get().get<SharedPreferences>(named("Encrypted")).edit()
            .putString("remote_config_local_copy", Gson().toJson(copy)).commit()
        host.emulator()
        host.online(false)

        host.launch()
        val login = host.start(host.nextStarted()!!) as LoginActivity
        assertEquals(copy, GlobalContext.get().get<EnvironmentConfiguration>().serviceConfigs)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.retry_text).visibility)
        assertTrue(host.nextStarted()!!.dataString!!.startsWith(copy.authService.loginUrl + "?"))
    }

    /** J4: a minimum version above 125 holds login behind a dialog that cannot be cancelled; its button opens the store. */
    @Test
    fun newerMinimumVersionPromptsTheUpdate() {
        launchToLogin { it.addProperty("android_min_supported_version", "126") }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val store = host.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(server!!.fixture.config["android_update_store_url"].asString, store.dataString)
    }

    /** J9: on a rooted device (no listed emulator fingerprint) login clears the database, says why and closes. */
    @Test
    fun rootedDeviceClearsTheDatabaseAndCloses() {
        // A test-keys build is rooted to RootBeer whether or not the host has an su binary.
        ShadowBuild.setTags("test-keys")
        val db = GlobalContext.get().get<AppDatabase>()
        runBlocking(Dispatchers.IO) { db.personDao().insertAll(Person("P-1", "C-1042", null, null, null)) }
        val login = launchToLogin(emulator = false)
        assertEquals(host.context.getString(R.string.rooted_device), ShadowToast.getTextOfLatestToast())
        assertTrue(login.isFinishing)
        assertTrue(host.settle(30_000) { count(db, "person") == 0 })
    }

    private fun count(db: AppDatabase, table: String) = runBlocking(Dispatchers.IO) {
        db.query("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) }
    }

    /** J10: the browser sign-in comes back while the device is offline: the token request fails in the network interceptor and the connection dialog shows. */
    @Test
    fun offlineRedirectShowsTheConnectionDialog() {
        launchToLogin()
        val signIn = host.nextStarted()!!
        host.online(false)
        val back = host.browse(signIn.data!!, server!!.fixture.let { it.username to it.password })!!
        val message = host.context.getString(R.string.network_connection_error_msg)
        assertTrue(host.settle(30_000) { message in host.texts(back) })
    }

    /** J5: with no browser to open the sign-in page, the message shows and the login button is back for a retry. */
    @Test
    fun noBrowserLeavesTheLoginButton() {
        shadowOf(host.context as android.app.Application).checkActivities(true)
        val login = launchToLogin()
        assertTrue(host.settle(30_000) { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.b_login).visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.login_progress).visibility)
    }
}
