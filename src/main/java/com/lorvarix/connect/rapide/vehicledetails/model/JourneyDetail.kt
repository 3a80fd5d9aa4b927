/*
 * One journey event that ties a vehicle and driver to a position, address, speed, heading and
 * running totals of runtime, idle, PTO and distance. Every property has a default, an empty string
 * or 0.0, so any argument can be left out.
 */
package com.lorvarix.connect.rapide.vehicledetails.model

data class JourneyDetail(
    val eventDate: String = "",
    val vehicleId: String = "",
    val vehicleRegistration: String = "",
    val vehicleName: String = "",
    val vehicleGroupName: String = "",
    val driverId: String = "",
    val driverName: String = "",
    val driverGroupName: String = "",
    val eventStatus: String = "",
    val longitude: Double = 0.0,
    val latitude: Double = 0.0,
    val formattedAddress: String = "",
    val speed: Double = 0.0,
    val heading: Double = 0.0,
    val cumulativeRuntime: Double = 0.0,
    val cumulativeRuntimeType: String = "",
    val cumulativeIdleTime: Double = 0.0,
    val cumulativePtoTime: Double = 0.0,
    val cumulativeDistance: Double = 0.0,
    val locationName: String = ""
)
