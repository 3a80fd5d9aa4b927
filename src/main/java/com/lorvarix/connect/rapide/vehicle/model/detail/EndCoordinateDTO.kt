/*
 * Holds the longitude and latitude of an item's end point, read from matching JSON keys.
 */
package com.lorvarix.connect.rapide.vehicle.model.detail

import com.google.gson.annotations.SerializedName

data class EndCoordinateDTO(
    @SerializedName("longitude")
    val longitude: Double,
    @SerializedName("latitude")
    val latitude: Double,
)
