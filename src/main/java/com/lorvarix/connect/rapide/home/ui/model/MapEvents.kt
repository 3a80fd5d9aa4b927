/*
 * Closed set of map events: two carry a value, a float level and an int map type, and the rest are
 * singletons.
 */
package com.lorvarix.connect.rapide.home.ui.model

sealed class MapEvents {
    data class ClusterZoomLevel(val level: Float) : MapEvents()
    object LogOutEvent : MapEvents()
    object SettingEvent : MapEvents()
    data class MapTypeEvent(val mapType: Int) : MapEvents()
    object TrafficModeEvent : MapEvents()
}
