/*
 * Checks how MConnectApp chooses and applies its environment configuration. It reads the "env"
 * pref, fetches remote config from a local FleetServer named by the remoteconfig.url system
 * property, and writes the result into the EnvironmentConfiguration held by Koin. When the fetch
 * or the value is unusable, it applies the copy cached in the encrypted prefs. Each case resets
 * the active configuration to an empty EnvironmentServicesConfig, calls retrieveFirebaseConfig,
 * then waits with AppHost.settle for the asynchronous result.
 */
package com.lorvarix.connect.rapide.base

import android.content.SharedPreferences
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import com.lorvarix.connect.rapide.configuration.CwsService
import com.lorvarix.connect.rapide.configuration.EnvironmentConfiguration
import com.lorvarix.connect.rapide.configuration.EnvironmentServicesConfig
import com.lorvarix.connect.rapide.configuration.interfaces.EnvironmentConfigurationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import standin.host.AppHost
import standin.server.Fixture
import standin.server.FleetServer

@RunWith(RobolectricTestRunner::class)
class MConnectAppTest {

    /**
     * The Robolectric application, typed as MConnectApp so its retrieval methods can be called
     * directly.
     */
    private val app: MConnectApp get() = ApplicationProvider.getApplicationContext()

    /** The pref "env" picks the config key (LIVE, QA, anything else DEV) whose fetched JSON becomes the active configuration. */
    @Test
    fun envPrefPicksTheFetchedConfiguration() {
        val server = FleetServer.start(0)
        try {
            // Set before any retrieval, since this property is how the app is pointed at the test
            // server.
            System.setProperty("remoteconfig.url", server.remoteConfigUrl)
            // The callbacks are ignored here; the test waits on the configuration itself instead.
            MConnectApp.setEnvironmentConfigurationListener(object : EnvironmentConfigurationListener {
                override fun onServicesInitialized() {}
                override fun onRetrievingConfigurationFailed() {}
            })
            val prefs = GlobalContext.get().get<SharedPreferences>()
            val active = GlobalContext.get().get<EnvironmentConfiguration>()
            // Each pair is a pref value and the comment expected from its config. Lowercase "qa"
            // and unknown "PROD" both end up on DEV, so the match is exact and case-sensitive.
            for ((env, key) in listOf("QA" to "QA", "LIVE" to "LIVE", "DEV" to "DEV", "qa" to "DEV", "PROD" to "DEV")) {
                prefs.edit().putString("env", env).commit()
                // The reset keeps the settle condition from passing on the previous environment's
                // comment, so only this iteration's fetch can satisfy it.
                active.setConfigurationServices(EnvironmentServicesConfig())
                app.retrieveFirebaseConfig()
                AppHost().settle(5000) { active.serviceConfigs!!.comment.isNotEmpty() }
                assertEquals(env, key, active.serviceConfigs!!.comment)
                assertEquals(env, server.baseUrl, active.serviceConfigs!!.cwsService.url)
            }
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop()
        }
    }

    /** The cached copy: missing or blank gives null, stored JSON gives the configuration. */
    @Test
    fun cachedConfigurationIsReadOnlyWhenStored() {
        // The encrypted prefs, where the cached copy lives under "remote_config_local_copy".
        val encrypted = GlobalContext.get().get<SharedPreferences>(named("Encrypted"))
        assertNull(app.retrieveCachedEnvironmentConfiguration())
        // A blank value counts the same as a missing one and gives null.
        encrypted.edit().putString("remote_config_local_copy", " ").commit()
        assertNull(app.retrieveCachedEnvironmentConfiguration())
        val copy = EnvironmentServicesConfig(comment = "QA", cwsService = CwsService(url = "http://localhost/cws/"))
        encrypted.edit().putString("remote_config_local_copy", Gson().toJson(copy)).commit()
        assertEquals(copy, app.retrieveCachedEnvironmentConfiguration())
    }

    /** J2: a fetch the server refuses, and an environment value that is empty or not JSON, apply the cached copy. */
    @Test
    fun unusableFetchOrEnvironmentValueAppliesTheCachedCopy() {
        // DEV and QA are dropped from the fixture's environments, and their values are set to an
        // empty string and to truncated JSON.
        val fixture = Fixture.load().apply {
            root().getAsJsonArray("environments").apply { remove(JsonPrimitive("DEV")); remove(JsonPrimitive("QA")) }
            config.addProperty("base_env_config_DEV", "")
            config.addProperty("base_env_config_QA", "{\"authService\":")
        }
        val server = FleetServer.start(fixture, 0)
        try {
            val copy = EnvironmentServicesConfig(comment = "cached")
            GlobalContext.get().get<SharedPreferences>(named("Encrypted")).edit()
                .putString("remote_config_local_copy", Gson().toJson(copy)).commit()
            var failures = 0
            MConnectApp.setEnvironmentConfigurationListener(object : EnvironmentConfigurationListener {
                override fun onServicesInitialized() {}
                override fun onRetrievingConfigurationFailed() { failures++ }
            })
            val active = GlobalContext.get().get<EnvironmentConfiguration>()
            // Three failure cases: LIVE against a URL the server refuses, DEV whose value is
            // empty, and QA whose value is not valid JSON.
            for ((url, env) in listOf(server.baseUrl + "no-such-values" to "LIVE", server.remoteConfigUrl to "DEV", server.remoteConfigUrl to "QA")) {
                System.setProperty("remoteconfig.url", url)
                GlobalContext.get().get<SharedPreferences>().edit().putString("env", env).commit()
                active.setConfigurationServices(EnvironmentServicesConfig())
                // A snapshot of the counter, so the settle waits for a failure raised by this
                // iteration only.
                val before = failures
                app.retrieveFirebaseConfig()
                // Every case must report a failure and still leave the cached copy as the active
                // configuration.
                assertTrue(env, AppHost().settle(5000) { failures > before })
                assertEquals(env, copy, active.serviceConfigs)
            }
        } finally {
            server.stop()
        }
    }
}
