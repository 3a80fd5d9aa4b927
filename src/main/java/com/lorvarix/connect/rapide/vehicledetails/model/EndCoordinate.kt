/*
 * Holds an end point's latitude and longitude, each defaulting to 0.0.
 */
package com.lorvarix.connect.rapide.vehicledetails.model

data class EndCoordinate(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
)
