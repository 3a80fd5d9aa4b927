/*
 * Maps one JSON record into a flat summary of a vehicle's movement between a start and an end: the
 * vehicle and driver, idle, driving and stopped durations in seconds, dates as unparsed strings,
 * addresses, distance in kilometres, speeds in kph, odometer readings, and nested start and end
 * coordinates. Only driverName is declared nullable.
 */
package com.lorvarix.connect.rapide.vehicle.model.detail

import com.google.gson.annotations.SerializedName

data class ItemsDTO(
    @SerializedName("vehicleRegistration")
    val vehicleRegistration: String,
    @SerializedName("vehicleName")
    val vehicleName: String,
    @SerializedName("driverName")
    val driverName: String?,
    @SerializedName("totalTimeIdledSeconds")
    val totalTimeIdledSeconds: Int,
    @SerializedName("totalTimeDrivenSeconds")
    val totalTimeDrivenSeconds: Int,
    @SerializedName("totalTimeStoppedSeconds")
    val totalTimeStoppedSeconds: Int,
    @SerializedName("startDate")
    val startDate: String,
    @SerializedName("endDate")
    val endDate: String,
    @SerializedName("startAddress")
    val startAddress: String,
    @SerializedName("endAddress")
    val endAddress: String,
    @SerializedName("distanceKm")
    val distanceKm: Double,
    @SerializedName("maximumSpeedKph")
    val maximumSpeedKph: Double,
    @SerializedName("averageSpeedKph")
    val averageSpeedKph: Double,
    @SerializedName("startCoordinate")
    val startCoordinate: StartCoordinateDTO,
    @SerializedName("endCoordinate")
    val endCoordinate: EndCoordinateDTO,
    @SerializedName("startOdometer")
    val startOdometer: Double,
    @SerializedName("endOdometer")
    val endOdometer: Double,
    @SerializedName("idlingFidelity")
    val idlingFidelity: Double,
    @SerializedName("vehicleId")
    val vehicleId: Double,
    @SerializedName("vehicleGroupName")
    val vehicleGroupName: String
)
