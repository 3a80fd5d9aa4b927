/*
 * Wraps the Mixpanel SDK and Firebase Crashlytics behind one static facade for analytics. Every
 * tracked event goes through sendEventToMixpanel, which sends it to Mixpanel when a context has
 * been stored and sending is enabled, and always writes the event name to the Crashlytics log and
 * to Logcat. initialiseMixpanel must run first, because every Mixpanel call checks the stored
 * context and otherwise skips the SDK without error. Login stores the user identity as super
 * properties and as Crashlytics keys, and logout tracks, flushes and resets. Each SDK call is made
 * while holding a lock on the instance returned by getInstance.
 */
package com.lorvarix.connect.rapide.mixpanel

import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject

class Mixpanel {
    companion object {
        /**
         * Set only by initialiseMixpanel; every reader checks isInitialized first, because reading
         * it while unset would throw UninitializedPropertyAccessException.
         */
        private lateinit var context: Context

        const val LIVE_TOKEN = "YOUR_MIXPANEL_LIVE_TOKEN"
        const val INT2_TOKEN = "YOUR_MIXPANEL_INT2_TOKEN"

        /**
         * Gates only the Mixpanel track call; the Crashlytics and Logcat logging in
         * sendEventToMixpanel continue while this is false.
         */
        private var enableMixpanelEventSending = true
        private var trackAutomaticEvents      = true

        // events
        const val EVENT_VEHICLE_LIST_OPENED = "vehicle_list_opened"
        const val EVENT_VEHICLE_LIST_REFRESH_BUTTON_PRESSED = "vehicle_list_refresh_button_pressed"
        const val EVENT_VEHICLE_DETAIL_OPENED = "vehicle_detail_opened"
        const val EVENT_VEHICLE_DETAIL_REFRESH_BUTTON_SELECTED = "vehicle_detail_refresh_button_pressed"
        const val EVENT_MAP_MARKER_CLICKED = "map_marker_selected"
        const val EVENT_CLUSTER_MARKER_CLICKED = "cluster_marker_selected"
        const val EVENT_MAP_MARKER_POPUP_CLICKED = "map_marker_popup_selected"
        const val EVENT_DATE_YESTERDAY_SELECTED = "vehicle_details_yesterday_date_selected"
        const val EVENT_DATE_TWO_DAYS_AGO_SELECTED = "vehicle_details_two_days_ago_selected"
        const val EVENT_CUSTOM_DATE_SELECTED = "custom_date_selected"
        const val EVENT_LOGIN = "login"
        const val EVENT_LOGOUT = "logout"
        const val EVENT_TRAFFIC_TOGGLED = "traffic_toggled"
        const val EVENT_AUTO_ZOOM_TOGGLED = "autozoom_toggled"
        const val EVENT_DATA_ERROR_SEGMENT_ADAPTER_ON_BIND = "data_error_segment_adapter_on_bind"
        const val EVENT_DATA_ERROR_SEGMENT_ADAPTER_FULL_CIRCLE = "data_error_segment_adapter_full_circle"
        const val EVENT_ERROR = "error_event"
        const val EVENT_HEADER_PANEL_SELECTED = "header_panel_selected"
        const val EVENT_JOURNEY_SEGMENT_SELECTED = "journey_segment_selected"
        const val EVENT_CLUSTERING_ZOOM_SETTINGS = "clustering_zoom_settings"
        const val EVENT_MAP_MODE_SELECTED = "map_mode_selected"
        const val EVENT_FLEET_GROUP_SELECTED = "group_selected"
        const val EVENT_FLEET_GROUP_OPENED = "fleet_group_window_opened"
        const val EVENT_SETTINGS_OPENED = "settings_opened"
        const val EVENT_SETTINGS_CLOSED = "settings_closed"
        const val EVENT_FEEDBACK_BUTTON_SELECTED = "feedback_button_selected"
        const val EVENT_SEARCH_OPENED = "search_opened"
        const val EVENT_FILTER_CHANGED = "filter_changed"

        // properties
        const val PROPERTY_REFERRER = "referrer"
        const val PROPERTY_MARKER_POPUP_SELECTION = "marker_popup_selection"
        const val PROPERTY_VEHICLE_LIST_SELECTION = "vehicle_list_selection"
        const val PROPERTY_VEHICLE_SEARCH_RESULT = "vehicle_search_result"
        const val PROPERTY_DRIVER_SEARCH_RESULT = "driver_search_result"
        const val PROPERTY_TRAFFIC_TOGGLED = "traffic_enabled"
        const val PROPERTY_AUTO_ZOOM_TOGGLED = "autozoom_enabled"
        const val PROPERTY_CLUSTERING_ZOOM_LEVEL = "clustering_zoom_level"
        const val PROPERTY_ERROR_NAME = "error_name"
        const val PROPERTY_ERROR_NETWORK = "error_network"
        const val PROPERTY_MAP_MODE = "map_mode"
        const val PROPERTY_MAP_DEFAULT = "default"
        const val PROPERTY_MAP_SATELLITE = "satellite"
        const val PROPERTY_MAP_TERRAIN = "terrain"
        const val PROPERTY_FILTER_NAME = "filter_name"
        const val PROPERTY_FILTER_ENABLED = "filter_enabled"
        const val FILTER_COLDCHAIN = "cold_chain"
        const val FILTER_ELECTRIC = "electric"

        /**
         * Translates internal filter keys into the names reported in filter_changed; keys missing
         * here are reported unchanged by trackFilterChanged.
         */
        val filterMap = mapOf(
            "EV" to FILTER_ELECTRIC,
            "coldChainTemperature" to FILTER_COLDCHAIN
            )

        // user properties
        const val USER_ID = "id"
        const val CUSTOMER_ID = "company"
        const val CUSTOMER_NAME = "companyName"
        const val APP_NAME = "application"

        /**
         * Fetched afresh on every call rather than cached in a field, and callers must confirm
         * that context is set before calling it.
         */
        private fun getMixpanel(): MixpanelAPI = MixpanelAPI.getInstance(context, LIVE_TOKEN, trackAutomaticEvents)

        /**
         * Must be called before any tracking, otherwise events reach only Crashlytics and Logcat.
         */
        fun initialiseMixpanel(context: Context) {
            this.context = context
            // creates the Mixpanel instance up front
            getMixpanel()
        }

        /**
         * Registers the user fields as super properties so later events carry them, ties the
         * distinct id and people profile to userId, then tracks login and flushes so it is sent at
         * once; null arguments become empty strings, and the Crashlytics keys are set even when no
         * context is stored.
         */
        fun setUserProperties(userId: String?, customerId: String?, customerName: String?) {
            if (::context.isInitialized) {
                val mixPanelAPI = getMixpanel()
                // Lock the instance while updating the user properties
                synchronized(mixPanelAPI) {
                    val userProperties = JSONObject()
                    userProperties.put(USER_ID, userId ?: "")
                    userProperties.put(CUSTOMER_ID, customerId ?: "")
                    userProperties.put(CUSTOMER_NAME, customerName ?: "")
                    userProperties.put(APP_NAME, "MConnect")
                    mixPanelAPI.registerSuperProperties(userProperties)
                    mixPanelAPI.identify(userId)
                    mixPanelAPI.people.identify(userId)
                    // trackEvent takes the same lock again inside sendEventToMixpanel; JVM
                    // monitors are reentrant, so if getInstance returns the same object this
                    // nested lock re-enters instead of deadlocking, and login is tracked after
                    // identify so it carries the new identity.
                    trackEvent(EVENT_LOGIN)
                    mixPanelAPI.flush()
                }
            }
            FirebaseCrashlytics.getInstance().setCustomKey(USER_ID, userId ?: "")
            FirebaseCrashlytics.getInstance().setCustomKey(CUSTOMER_ID, customerId ?: "")
            FirebaseCrashlytics.getInstance().setCustomKey(CUSTOMER_NAME, customerName ?: "")
        }

        // allows us to disable sending events at runtime
        fun setEnableMixPanelEventSending(enabled: Boolean) {
            enableMixpanelEventSending = enabled
        }

        /**
         * Tracks logout and flushes before reset, so queued events go out before reset discards
         * the stored identity and super properties.
         */
        fun clearUserProperties() {
            if (::context.isInitialized) {
                val mixPanelAPI = getMixpanel()
                // Lock the instance while updating the user properties
                synchronized(mixPanelAPI) {
                    // Tracked through the normal path, so it also reaches Crashlytics; the else
                    // branch logs it to Crashlytics directly because nothing can reach Mixpanel
                    // without a context.
                    trackEvent(EVENT_LOGOUT)
                    mixPanelAPI.flush()
                    mixPanelAPI.reset()
                }
            } else {
                // won't fail even if context is not set
                logEventToCrashlytics(EVENT_LOGOUT)
            }
        }

        /**
         * Does nothing before initialiseMixpanel; otherwise asks the SDK to send its queued events
         * now.
         */
        fun flush() {
            if (::context.isInitialized) {
                val mixPanelAPI = getMixpanel()
                // Lock the instance while flushing the events queue
                synchronized(mixPanelAPI) {
                    mixPanelAPI.flush()
                }
            }
        }

        fun trackEvent(event: String) = sendEventToMixpanel(event)

        /**
         * Wraps one key/value pair into a JSON object, e.g. (EVENT_MAP_MODE_SELECTED,
         * PROPERTY_MAP_MODE, PROPERTY_MAP_SATELLITE) sends map_mode_selected with {map_mode:
         * satellite}.
         */
        fun trackEvent(event: String, property: String, propertyValue: String) {
            val eventProperties = JSONObject()
            eventProperties.put(property, propertyValue)
            sendEventToMixpanel(event, eventProperties)
        }

        // convenience functions for some of the more common parameters.
        fun trackVehicleDetailsOpen(propertyValue: String) {
            val eventProperties = JSONObject()
            eventProperties.put(PROPERTY_REFERRER, propertyValue)
            sendEventToMixpanel(EVENT_VEHICLE_DETAIL_OPENED, eventProperties)
        }

        fun trackError(errorName: String) {
            val eventProperties = JSONObject()
            eventProperties.put(PROPERTY_ERROR_NAME, errorName)
            sendEventToMixpanel(EVENT_ERROR, eventProperties)
        }

        fun trackFilterChanged(filter: String, enabled: Boolean) {
            val nameToSubmit = filterMap[filter]
            val eventProperties = JSONObject()
            // Example: ("EV", true) sends filter_changed with filter_name electric and
            // filter_enabled true, while an unmapped key such as "tyres" is sent as tyres.
            eventProperties.put(PROPERTY_FILTER_NAME, nameToSubmit ?: filter)
            eventProperties.put(PROPERTY_FILTER_ENABLED, enabled)
            sendEventToMixpanel(EVENT_FILTER_CHANGED, eventProperties)
        }

        /**
         * Single exit point for every tracking helper; null properties means the event is tracked
         * without extra fields.
         */
        private fun sendEventToMixpanel(event: String, properties: JSONObject? = null) {
            if (::context.isInitialized && enableMixpanelEventSending) {
                val mixPanelAPI = getMixpanel()
                // Lock the instance while sending the event to Mixpanel
                synchronized(mixPanelAPI) {
                    mixPanelAPI.track(event, properties)
                }
            }
            // Runs whatever the Mixpanel branch decided, so Crashlytics and verbose Logcat get the
            // event even when sending is disabled or no context is stored.
            logEventToCrashlytics(event, properties)
            Log.v("MConnect", "Event: $event [$properties]")
        }

        private fun logEventToCrashlytics(event: String, properties: JSONObject? = null) {
            FirebaseCrashlytics.getInstance().log(event)
        }
    }
}
