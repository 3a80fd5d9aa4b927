/*
 * Wraps Firebase Remote Config. init applies the fetch settings and the XML defaults, then fetches
 * and activates values once. On completion it parses the JSON stored under the chosen environment
 * key and reports either the parsed services config or an error to the listener. Outside debug it
 * then sets up analytics, using a sending flag read from the same remote values. getString,
 * getLong and getBoolean read whatever values are active when called, so before activation they
 * return the XML defaults or the library's static defaults. All state is held in the companion.
 */
package com.lorvarix.connect.rapide.base

import android.content.Context
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.configuration.EnvironmentServicesConfig
import com.lorvarix.connect.rapide.configuration.interfaces.OnConfigFetchedListener
import com.lorvarix.connect.rapide.mixpanel.Mixpanel

class RemoteConfigManager {
    companion object {
        /**
         * Holds the last flag value read by enableMixPanelEventSending and stays null until that
         * method runs.
         */
        private var enableMixPanelSending: Boolean? = null
        /**
         * Remote keys whose values hold each environment's services JSON;
         * MConnectApp.mapEnvSelectionToEnvConfig chooses one.
         */
        const val BASE_ENV_CONFIG_DEV = "base_env_config_DEV"
        const val BASE_ENV_CONFIG_LIVE = "base_env_config_LIVE"
        const val BASE_ENV_CONFIG_QA = "base_env_config_QA"

        const val AUTO_LAUNCH_MICHELIN_VARIANT = "auto_launch_michelin_variant"

        /**
         * MConnectUpdateChecker.check parses this with toInt, so a non-empty value that is not an
         * integer makes it throw.
         */
        const val KEY_MINIMUM_VERSION = "android_min_supported_version"
        const val KEY_UPDATE_URL = "android_update_store_url"
        const val KEY_CURRENT_VERSION = "android_most_recent_version"
        const val KEY_MICHELIN_UPDATE_URL = "michelin_android_update_store_url"
        const val KEY_DETAIL_REFRESH_INTERVAL = "android_vehicle_detail_refresh_interval_millis"
        const val KEY_LIST_REFRESH_INTERVAL = "android_vehicle_list_refresh_interval_millis"
        const val KEY_LIST_RETRY_INTERVAL = "android_vehicle_list_retry_interval_millis"

        const val COLD_CHAIN_EVENT_KEY = "cold_chain_event_key"
        const val ENABLE_MIXPANEL_EVENT_SENDING = "android_enable_mixpanel_event_sending"

        const val SETTINGS_FEEDBACK_EMAIL_ADDRESS = "settings_feedback_email_address"
        const val SETTINGS_FEEDBACK_EMAIL_ADDRESS_CC = "settings_feedback_email_address_cc"
        const val SETTINGS_FEEDBACK_EMAIL_ADDRESS_BCC = "settings_feedback_email_address_bcc"

        fun init(
            context: Context,
            isDebug: Boolean,
            environment: String,
            onConfigFetchedListener: OnConfigFetchedListener
        ) {
            val firebaseRemoteConfig = Firebase.remoteConfig
            firebaseRemoteConfig.setConfigSettingsAsync(
                remoteConfigSettings {
                    // Debug fetches are never throttled; otherwise, a fetch within 3600 seconds of
                    // the last successful one is served from cached values.
                    minimumFetchIntervalInSeconds = if (isDebug) 0L else 3600
                }
            )
            // The XML resource supplies values for keys the fetched config lacks.
            firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
            // This runs once per completion. Any failed fetch, and an environment value that is
            // missing or not valid JSON, notifies onConfigError, so the cached copy is applied.
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    processEnvironmentConfigs(environment)?.let {
                        onConfigFetchedListener.onConfigFetched(it)
                    } ?: onConfigFetchedListener.onConfigError()
                } else {
                    onConfigFetchedListener.onConfigError()
                }
                // This runs after both success and failure, so analytics setup does not wait on a
                // good fetch; the flag comes from whatever values are active at that point.
                if (!isDebug) {
                    Mixpanel.initialiseMixpanel(context)
                    Mixpanel.setEnableMixPanelEventSending(enableMixPanelEventSending())
                }
            }
        }

        private fun enableMixPanelEventSending(): Boolean {
            // Firebase returns false for a key that has neither a remote value nor a default.
            enableMixPanelSending = getBoolean(ENABLE_MIXPANEL_EVENT_SENDING)
            return enableMixPanelSending ?: true
        }

        /**
         * Returns an empty string for a key that has no remote or default value, which check
         * treats as no required version.
         */
        fun getString(key: String): String = Firebase.remoteConfig.getString(key)

        fun getLong(key: String) = Firebase.remoteConfig.getLong(key)

        fun getBoolean(key: String) = Firebase.remoteConfig.getBoolean(key)

        /**
         * environment is one of the BASE_ENV_CONFIG_* keys. Its value is parsed as JSON into
         * EnvironmentServicesConfig; an empty or malformed value gives null.
         */
        private fun processEnvironmentConfigs(environment: String): EnvironmentServicesConfig? {
            val response = getString(environment)
            return try {
                // Only syntax errors are caught: JSON that is valid but does not match the class
                // still yields an object with the unmatched fields left unset.
                GsonBuilder().create().fromJson(response, EnvironmentServicesConfig::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        }
    }
}
