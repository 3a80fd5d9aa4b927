/*
 * Holds the longitude and latitude of an item's start point, read from matching JSON keys.
 */
package com.lorvarix.connect.rapide.vehicle.model.detail

import com.google.gson.annotations.SerializedName

data class StartCoordinateDTO(
    @SerializedName("longitude")
    val longitude: Double,
    @SerializedName("latitude")
    val latitude: Double,
)
