/*
 * Application entry point that starts Koin and then drives remote configuration.
 * retrieveFirebaseConfig picks an environment key from saved preferences and passes itself to
 * RemoteConfigManager.init as the callback. On success, the parsed services config goes into the
 * injected EnvironmentConfiguration, and the companion's listener is told that services are ready.
 * On failure, a copy cached in encrypted preferences is applied instead, if one exists, and the
 * listener is told that retrieval failed. The companion's listener and isConfigFetched flag live
 * for the whole process and are shared by every caller.
 */
package com.lorvarix.connect.rapide.base

import android.app.Application
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.GsonBuilder
import com.lorvarix.connect.rapide.configuration.EnvironmentConfiguration
import com.lorvarix.connect.rapide.configuration.EnvironmentServicesConfig
import com.lorvarix.connect.rapide.configuration.interfaces.EnvironmentConfigurationListener
import com.lorvarix.connect.rapide.configuration.interfaces.OnConfigFetchedListener
import com.lorvarix.connect.rapide.coroutines.AppCoroutineScope
import com.lorvarix.connect.rapide.di.applicationModule
import com.lorvarix.connect.rapide.di.assetModule
import com.lorvarix.connect.rapide.di.mapModule
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.core.logger.PrintLogger
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class MConnectApp : Application(), OnConfigFetchedListener {

    companion object {
        /**
         * Only one listener is kept: setting a new one replaces the old one, and while it is null
         * the callbacks are skipped.
         */
        var environmentConfigListener: EnvironmentConfigurationListener? = null
        /**
         * Set to true only after a fetched config has been applied and the listener notified, and
         * set back to false on error.
         */
        var isConfigFetched = false
        private val appCoroutineScope = AppCoroutineScope()

        fun setEnvironmentConfigurationListener(environmentConfigurationListener: EnvironmentConfigurationListener) {
            Log.d("MConnect", "remote config: MConnectApp setEnvironmentConfigurationListener")
            environmentConfigListener = environmentConfigurationListener
        }

        /**
         * The match is exact and case-sensitive: "QA" gives BASE_ENV_CONFIG_QA, while "qa", "live"
         * or any unknown value falls back to BASE_ENV_CONFIG_DEV.
         */
        fun mapEnvSelectionToEnvConfig(env: String): String {
            Log.d("MConnect", "remote config: MConnectApp mapEnvSelection with $env")
            return when (env) {
                "LIVE" -> RemoteConfigManager.BASE_ENV_CONFIG_LIVE
                "QA" -> RemoteConfigManager.BASE_ENV_CONFIG_QA
                else -> RemoteConfigManager.BASE_ENV_CONFIG_DEV
            }
        }
    }

    /**
     * Koin's inject delegates resolve lazily on first access, so none of these fields may be read
     * before startKoin has run in onCreate.
     */
    private val prefs: SharedPreferences by inject { parametersOf() }
    private val encryptedPrefs: SharedPreferences by inject(named("Encrypted"))
    private val activeEnvironmentConfiguration: EnvironmentConfiguration by inject()

    override fun onCreate() {
        super.onCreate()
        startKoin {
            logger(PrintLogger(Level.INFO))
            androidContext(this@MConnectApp)
            modules(
                applicationModule,
                mapModule,
                assetModule
            )
        }
    }

    /**
     * Services are set before the listener is called, so onServicesInitialized already sees the
     * new config; the flag turns true only after that call returns.
     */
    override fun onConfigFetched(environmentServicesConfig: EnvironmentServicesConfig) {
        Log.d("MConnect", "remote config: MConnectApp onConfigFetched: $environmentServicesConfig")
        activeEnvironmentConfiguration.setConfigurationServices(environmentServicesConfig)
        environmentConfigListener?.onServicesInitialized()
        isConfigFetched = true
    }

    override fun onConfigUpdated(environmentServicesConfig: EnvironmentServicesConfig) {
    }

    /**
     * The failure listener is notified even when a cached config was applied, so it cannot tell a
     * fallback from no config at all.
     */
    override fun onConfigError() {
        Log.d("MConnect", "remote config: MConnectApp onConfigError")
        isConfigFetched = false
        // fallback to cache
        retrieveCachedEnvironmentConfiguration()?.let {
            activeEnvironmentConfiguration.setConfigurationServices(it)
        }

        environmentConfigListener?.onRetrievingConfigurationFailed()
    }

    fun retrieveCachedEnvironmentConfiguration(): EnvironmentServicesConfig? {
        Log.d(
            "MConnect",
            "remote config: MConnectApp retrieveCachedEnvironmentConfiguration"
        )

        val response =
            encryptedPrefs.getString("remote_config_local_copy", "")
        // A missing key or a blank stored value returns null. The Gson parse is not wrapped, so a
        // non-blank value that is not valid JSON throws to the caller.
        response?.let {
            if (response.isNotBlank() && response.isNotEmpty()) {
                return GsonBuilder().create().fromJson(
                    response,
                    EnvironmentServicesConfig::class.java
                )
            }
        }
        return null
    }

    fun retrieveFirebaseConfig() {
        // Both a missing key and a stored null fall back to "LIVE".
        val env = prefs.getString("env", "LIVE") ?: "LIVE"
        Log.d("MConnect", "remote config: MConnectApp Remote config manager init with $env")
        val configKey = mapEnvSelectionToEnvConfig(env)
        // isDebug is passed as false, so fetches are throttled to the one-hour interval and
        // analytics setup runs after each fetch completes.
        RemoteConfigManager.init(
            context = applicationContext,
            false,
            environment = configKey,
            onConfigFetchedListener = this
        )
    }
}
