/*
 * Holds app-wide compile-time constants in one object: preference file names and keys, environment
 * labels, unit and asset-status strings, service names, and fixed log or error messages. Each
 * const val is copied into the code that reads it when that code is compiled, so a changed value
 * only reaches code that is compiled again.
 */
package com.lorvarix.connect.rapide.util

@Suppress("MemberVisibilityCanBePrivate", "unused")
object AppConst {

    //Network helper values
    const val DEFAULT_TOKEN_TYPE = "Bearer"
    /**
     * TOKEN, REFRESH_TOKEN and TOKEN_TYPE serve as key names and must hold different values, since
     * two keys with the same value would read and write the same entry.
     */
    const val TOKEN = "token"

    const val REFRESH_TOKEN = "refreshToken"
    const val TOKEN_TYPE = "tokenType"

    // Firebase prefs aka Remote Config
    const val REMOTE_CONFIG_LOCAL_CACHE = "remote_config_local_copy"

    // Encrypted local storage prefs
    const val LORVARIX_PREFS_NAME: String = "Lorvarix_Encrypted_Prefs"
    const val LORVARIX_PREFS_ALIAS: String = "Encrypted"

    // General Local store prefs
    const val PREFS_NAME: String = "Lorvarix_Prefs"
    /**
     * These keys are matched as exact, case-sensitive strings, so a saved entry is only found
     * again under the identical value; renaming one leaves data saved earlier out of reach.
     */
    const val CACHED_TIME: String = "cachedTime"
    const val USER_SETTINGS: String = "userSettings"
    const val CUSTOMER_ID: String = "customerId"
    const val PERSON_ID: String = "personId"
    const val GROUP_ID: String = "groupId"
    const val AUTO_ZOOM = "Auto_Zoom"
    const val MAP_VIEW_MODE = "Map_View_Mode"
    const val CLUSTER_ZOOM = "Cluster_Zoom"
    const val TRAFFIC_MODE = "Traffic_Mode"

    const val SELECTED_GROUP = "Selected_Group"

    // Group List
    const val LOADING = "LOADING"

    // ENVIROMENT CONSTANTS
    const val ENVIRONMENT = "env"
    /**
     * The upper-case labels and the lower-case DEV, QA and RELEASE form two separate sets; QA and
     * ENVIRONMENT_QA differ only in case, so an exact comparison treats them as unequal.
     */
    const val ENVIRONMENT_QA = "QA"
    const val ENVIRONMENT_LIVE = "LIVE"
    const val ENVIRONMENT_INT2 = "INT2"
    const val DEV = "dev"
    const val QA = "qa"
    const val RELEASE = "rel"
    /**
     * This is the only Boolean here, and as a const its default is fixed when the app is compiled.
     */
    const val defaultEnableMixPanelEventSending = true

    const val MCONNECT = "mconnect"

    // Distance Constants
    const val DISTANCE_MILE = "MILE"
    const val DISTANCE_KM = "KM"

    // Retrofit Services
    const val RETROFIT_CWS_CONFIG_CHANGE = "RetrofitCWSConfigChange"
    const val RETROFIT_OAUTH = "RetrofitOAUTH"

    const val SHOW_ONBOARDING = "show_onboarding"

    // Asset Status types
    const val EVENT_PING = "ping"
    const val EVENT_MOVED = "moved"
    /**
     * Status strings are matched character for character; EVENT_NOT_MOVED has an inner space and
     * COLD_CHAIN is camel-case, unlike the other statuses.
     */
    const val EVENT_NOT_MOVED = "not moved"
    const val EVENT_DRIVING = "driving"
    const val EVENT_STOPPED = "stopped"
    const val EVENT_IDLING = "idling"
    const val COLD_CHAIN = "coldChainTemperature"

    // Asset Event types
    const val EVENT_STATUS_PING_POSITION = "pingPosition"

    // Speed Constants
    const val SPEED_MPH = "MPH"

    // Network Error Messages
    const val NETWORK_ERROR = "Network Error Please check your Wifi Settings"
    const val SERVER_ERROR = "Server Error"
    const val TOKEN_ERROR = "Refresh token error"
    const val UNKNOWN_HOST_ERROR = "Unknown_host_error"

    /**
     * Each RESPONSE_ message starts with a space, as do FUNCTION_TAG and the refresh messages, so
     * text placed directly before it stays separated.
     */
    const val RESPONSE_SUCCESS = " RESPONSE : SUCCESS"
    const val RESPONSE_ERROR = " RESPONSE : ERROR"
    const val RESPONSE_SUCCESS_REFRESH_TOKEN = " RESPONSE : API_SUCCESS_REFRESH_TOKEN"
    const val RESPONSE_ERROR_REFRESH_TOKEN = " RESPONSE : API_ERROR_REFRESH_TOKEN"
    const val RESPONSE_INVALID_REFRESH_TOKEN = " RESPONSE : API_ERROR_INVALID_REFRESH_TOKEN"
    const val RESPONSE_INVALID_ACCESS_TOKEN = " RESPONSE : API_ERROR_INVALID_AUTH_TOKEN"

    // Context based Functions names
    const val FUNCTION_TAG = " FUNCTION : "

    const val TAG = "MConnect"

    // Screen Resolution
    const val SCREEN_WIDTH = "width"
    const val SCREEN_HEIGHT = "height"

    const val PROCESSED_DATE_TIME = "processed_date_time"
    const val START_OF_JOURNEY = "startOfJourney"

    const val ENERGY_TYPE_EV = "EV"
    const val ENERGY_TYPE_PHEV = "PHEV"

    // Database Error
    const val READ_ERROR_ROOM = "Error in Retrieving information from database"

    // Refresh Updates messages
    const val GROUP_CHANGED = " Group Selected"
    const val NETWORK_CONNECTIVITY_ERROR = " Network Update: Connectivity Error"
    const val NETWORK_UPDATE_FAILED = " Network Update: Failed"
    const val REFRESH_COMPLETED = " Refresh Operation Success"

}
