/*
 * Runs whole app launches through AppHost against a FleetServer. The first launch must start
 * OnBoardingActivity, write show_onboarding as false and apply the LIVE configuration fetched from
 * the server. A second launch, with the same prefs, must start LoginActivity.
 */
package com.lorvarix.connect.rapide.common

import android.content.SharedPreferences
import com.lorvarix.connect.rapide.configuration.EnvironmentConfiguration
import com.lorvarix.connect.rapide.login.ui.LoginActivity
import com.lorvarix.connect.rapide.onboarding.OnBoardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import standin.host.AppHost
import standin.server.FleetServer

@RunWith(RobolectricTestRunner::class)
class AppActivityTest {

    private val server = FleetServer.start(0)

    @After
    fun stop() = server.stop()

    /** J1: the first launch applies the fetched environment and onboards once; a later launch goes to login. */
    @Test
    fun firstLaunchOnboardsOnceThenLaterLaunchesGoToLogin() {
        System.setProperty("remoteconfig.url", server.remoteConfigUrl)
        val host = AppHost()
        host.emulator()
        // The host is put online so the launch can fetch remote config from the server.
        host.online(true)

        host.launch()
        assertEquals(OnBoardingActivity::class.java.name, host.nextStarted()?.component?.className)
        // The default of true means false proves the launch wrote the pref.
        assertFalse(GlobalContext.get().get<SharedPreferences>().getBoolean("show_onboarding", true))
        // No "env" pref selects LIVE, whose fetched JSON points the services at the server.
        val services = GlobalContext.get().get<EnvironmentConfiguration>().serviceConfigs!!
        assertEquals("LIVE", services.comment)
        assertEquals(server.baseUrl, services.cwsService.url)
        // The login URL is the server's base URL plus "oauth2/authorize".
        assertEquals(server.baseUrl + "oauth2/authorize", services.authService.loginUrl)

        // The prefs written by the first launch now route this launch to login.
        host.launch()
        assertEquals(LoginActivity::class.java.name, host.nextStarted()?.component?.className)
    }
}
