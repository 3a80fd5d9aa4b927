/*
 * Saves and restores the map camera. saveMapState writes target, zoom, tilt and bearing to
 * SharedPreferences and keeps the visible bounds only in memory. getSavedCameraPosition rebuilds a
 * CameraPosition from the prefs. getBounds returns the in-memory bounds, so saveMapState must have
 * been called earlier on the same instance.
 */
package com.lorvarix.connect.rapide.home.ui.model

import android.content.Context
import android.content.SharedPreferences

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class MapStateManager(val context: Context, val prefs: SharedPreferences) {

    /**
     * Null until saveMapState runs; it is never persisted, so a new instance starts without
     * bounds.
     */
    private var savedBounds: LatLngBounds? = null

    fun saveMapState(googleMap: GoogleMap) {
        savedBounds = googleMap.projection.visibleRegion.latLngBounds
        val position = googleMap.cameraPosition
        val editor = prefs.edit()
        // Coordinates are stored as Float, which keeps less precision than the Double values read
        // from the camera.
        editor.putFloat(LATITUDE, position.target.latitude.toFloat())
        editor.putFloat(LONGITUDE, position.target.longitude.toFloat())
        editor.putFloat(ZOOM, position.zoom)
        editor.putFloat(TILT, position.tilt)
        editor.putFloat(BEARING, position.bearing)
        editor.apply()
    }

    fun getSavedCameraPosition(): CameraPosition? {
        val latitude = prefs.getFloat(LATITUDE, 0f).toDouble()
        // A stored latitude of 0 is read as nothing saved, so a camera saved exactly on the
        // equator also gives null.
        return if (latitude == 0.0) {
            null
        } else {
            val longitude = prefs.getFloat(LONGITUDE, 0f).toDouble()
            val target = LatLng(latitude, longitude)
            val zoom = prefs.getFloat(ZOOM, 0f)
            val bearing = prefs.getFloat(BEARING, 0f)
            val tilt = prefs.getFloat(TILT, 0f)
            CameraPosition(target, zoom, tilt, bearing)
        }
    }

    companion object {
        private const val LATITUDE = "latitude"
        private const val LONGITUDE = "longitude"
        private const val ZOOM = "zoom"
        private const val TILT = "tilt"
        private const val BEARING = "bearing"
    }

    fun getBounds(): LatLngBounds {
        // Throws NullPointerException if saveMapState has not been called on this instance.
        return savedBounds!!
    }

}
